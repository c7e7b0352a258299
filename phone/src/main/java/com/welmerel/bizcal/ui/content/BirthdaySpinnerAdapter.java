package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;

/**
 * The toolbar spinner of the birthday list. Closed, it shows the title ("Birthdays") over the
 * chosen sort column; opened, it lists the sort columns (date, name, age), each with an arrow
 * for its direction. Sort modes come in pairs per column: 1/2 date, 3/4 name, 5/6 age, the odd
 * mode ascending, the even one descending.
 */
public class BirthdaySpinnerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final String mTitle;
    private final String[] mEntries;
    private int[] mSortModes;

    public BirthdaySpinnerAdapter(Context context, String title, String[] entries, int[] sortModes) {
        mInflater = LayoutInflater.from(context);
        mTitle = title;
        mEntries = entries != null ? entries : new String[0];
        mSortModes = sortModes != null ? sortModes : new int[0];
    }

    /** The current mode per column (date, name, age); the arrows follow it. */
    public void setSortModes(int[] sortModes) {
        mSortModes = sortModes != null ? sortModes : new int[0];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntries.length;
    }

    @Override
    public Object getItem(int position) {
        return mEntries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isAscending(int position) {
        return position >= mSortModes.length || mSortModes[position] % 2 == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_toolbar_title, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.spinner_toolbar_title)).setText(mTitle);
        ((TextView) convertView.findViewById(R.id.spinner_toolbar_subtitle)).setText(mEntries[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_toolbar_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.spinner_toolbar_dropdown_text)).setText(mEntries[position]);
        ImageView arrow = convertView.findViewById(R.id.spinner_toolbar_dropdown_arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setImageResource(isAscending(position) ? R.drawable.ic_arrow_alt_up_24dp : R.drawable.ic_arrow_alt_down_24dp);
        return convertView;
    }
}
