/*
 * Renders CalDAV provider rows, each with an icon, a title and a radio button, for the ListView on
 * the first page of the sign-in form. The adapter keeps one selected position and checks only that
 * row's radio button, and setSelectedPosition redraws the list when it changes.
 */
package com.welmerel.bizcal.ui.noos.dialog.caldav;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerel.bizcal.R;

import java.util.List;

public class CalDavProvidersListAdapter extends ArrayAdapter<CalDavServiceItem> {

    /**
     * -1 matches no position, so no radio button is checked until a provider is picked.
     */
    private int mSelectedPosition = -1;

    public CalDavProvidersListAdapter(Context context, List<CalDavServiceItem> serviceItems) {
        super(context, 0, serviceItems);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.cal_dav_basic_auth_providers_list_item, parent, false);
        }

        ImageView icon = convertView.findViewById(R.id.cal_dav_providers_list_item_icon);
        TextView title = convertView.findViewById(R.id.cal_dav_providers_list_item_title);
        RadioButton radioButton = convertView.findViewById(R.id.cal_dav_providers_list_item_radio_button);

        CalDavServiceItem item = getItem(position);

        if (item != null) {
            title.setText(item.getTitle());
            icon.setImageResource(item.getIcon());
            // Recycled rows may still carry the italic style of the "custom" row, so every other
            // row resets it to normal.
            if (item.getProviderKey().equals("custom")) {
                title.setTypeface(null, Typeface.ITALIC);
            } else {
                title.setTypeface(null, Typeface.NORMAL);
            }
        }
        radioButton.setChecked(position == mSelectedPosition);

        return convertView;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }
}
