/*
 * Fills a dropdown with a fixed array of titles, one text row per title. Row views are reused
 * through a holder stored in each view's tag. A null array gives an empty list, and positions past
 * the end give a null item, id 0 and an unchanged row.
 */
package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerel.bizcal.R;

public class EditPopupMenuAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final String[] mTitles;

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public EditPopupMenuAdapter(Context context, String[] titles) {
        mInflater = LayoutInflater.from(context);
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTitles != null ? mTitles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mTitles != null && mTitles.length > position) ? mTitles[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the title's hash, so equal titles share an id.
        return (mTitles != null && mTitles.length > position) ? mTitles[position].hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // Inflates and finds the title view only for a new row. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.activity_editevent_spinner_dropdown, parent, false);
            holder.title = view.findViewById(R.id.editevent_dropdown_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (mTitles != null && mTitles.length > position) {
            holder.title.setText(mTitles[position]);
        }

        return view;
    }

    private static class ViewHolder {
        private TextView title;
    }

}
