/*
 * Spinner adapter that shows two text lines per row, a title and a subtitle, taken from lists set
 * through setItems. The closed view pairs titles with subtitles, while the dropdown pairs them
 * with dropdown subtitles when these exist. The row count comes from the titles list, and a line
 * is hidden when its list is null or too short for the position.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmerel.bizcal.R;

import java.util.List;

public class TwoLinesSpinnerAdapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private List mTitles;
    private List mSubtitles;
    /**
     * Read only by getDropDownView.
     */
    private List mSubtitlesDropdown;

    public TwoLinesSpinnerAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List titles, List subtitles, List subtitlesDropdown) {
        mTitles = titles;
        mSubtitles = subtitles;
        mSubtitlesDropdown = subtitlesDropdown;
        // The lists are kept by reference as given; notifyDataSetChanged makes the spinner bind
        // its rows again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no titles the spinner has no rows, even if subtitles are set.
        return (mTitles != null ? mTitles.size() : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Each row view is inflated once and then reused; the ViewHolder stored as its tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.spinneradapter_twolines_layout, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.item_subtitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a reused view may have been hidden for an
        // earlier position. Elements are cast to CharSequence, so the lists must hold text.
        if (mTitles != null && mTitles.size() > position) {
            holder.title.setText((CharSequence) mTitles.get(position));
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (mSubtitles != null && mSubtitles.size() > position) {
            holder.subTitle.setText((CharSequence) mSubtitles.get(position));
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.spinneradapter_twolines_layout, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.item_subtitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mTitles != null && mTitles.size() > position) {
            holder.title.setText((CharSequence) mTitles.get(position));
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // Fall back to the regular subtitle if there is no dropdown subtitle for this position
        if (mSubtitlesDropdown != null && mSubtitlesDropdown.size() > position) {
            holder.subTitle.setText((CharSequence) mSubtitlesDropdown.get(position));
            holder.subTitle.setVisibility(View.VISIBLE);
        } else if (mSubtitles != null && mSubtitles.size() > position) {
            holder.subTitle.setText((CharSequence) mSubtitles.get(position));
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView subTitle;
    }
}
