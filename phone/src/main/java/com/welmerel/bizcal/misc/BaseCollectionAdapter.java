package com.welmerel.bizcal.misc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.util.SharedColorUtil;

/**
 * Spinner adapter of calendars or task lists: each row shows the name on the collection's colour.
 */
public class BaseCollectionAdapter extends ArrayAdapter<BaseCollection> {

    public BaseCollectionAdapter(Context context, BaseCollection[] collections) {
        super(context, android.R.layout.simple_spinner_item, collections != null ? collections : new BaseCollection[0]);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        bind(view, getItem(position), false);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        bind(view, getItem(position), true);
        return view;
    }

    private static void bind(View view, BaseCollection collection, boolean colouredRow) {
        if (!(view instanceof TextView) || collection == null) {
            return;
        }
        TextView text = (TextView) view;
        text.setText(collection.getName());
        int color = collection.getColor();
        // the selected row sits on a background coloured by the screen; rows of the list get it here
        if (colouredRow) {
            view.setBackgroundColor(color);
        }
        text.setTextColor(SharedColorUtil.getTextColorForBackground(color));
    }
}
