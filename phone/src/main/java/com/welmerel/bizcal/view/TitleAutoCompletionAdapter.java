/*
 * Suggests event titles for an auto-complete field. The Filter built by getFilter runs queryTitles
 * from performFiltering. publishResults then replaces mTitles and notifies the list, and getView
 * shows each title in the platform's one-line dropdown row. setMinTimestamp only affects filter
 * runs that start after it is called.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Suggests event titles from the device calendars for a text field: titles that contain the
 * typed text, newest events first, each title once. Only events starting at or after the minimum
 * timestamp are used. With showWhenEmpty, an empty field lists the most recent titles.
 */
public class TitleAutoCompletionAdapter extends BaseAdapter implements Filterable {

    /**
     * Caps the number of distinct titles one query returns.
     */
    private static final int MAX_SUGGESTIONS = 30;

    private final Context mContext;
    private final boolean mShowWhenEmpty;
    /**
     * The default lower bound lets every event's start pass the DTSTART test.
     */
    private long mMinTimestamp = Long.MIN_VALUE;
    private List<String> mTitles = new ArrayList<>();

    public TitleAutoCompletionAdapter(Context context, boolean showWhenEmpty) {
        mContext = context;
        mShowWhenEmpty = showWhenEmpty;
    }

    public void setMinTimestamp(long minTimestamp) {
        mMinTimestamp = minTimestamp;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public String getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever a new result list is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                String text = constraint != null ? constraint.toString().trim() : "";
                // With an empty field and showWhenEmpty off, the provider isn't queried and the
                // list is empty. With it on, the query has no title condition.
                List<String> titles = text.isEmpty() && !mShowWhenEmpty
                        ? new ArrayList<>() : queryTitles(text);
                results.values = titles;
                results.count = titles.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null result is treated as an empty list, so getCount never sees null.
                mTitles = results.values != null ? (List<String>) results.values : new ArrayList<>();
                if (mTitles.isEmpty()) {
                    // Invalidated is sent for an empty result and changed otherwise, which lets
                    // the dropdown tell "nothing left" from "new rows".
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the field when a suggestion is picked is the title itself.
                return resultValue != null ? resultValue.toString() : "";
            }
        };
    }

    private List<String> queryTitles(String text) {
        Set<String> titles = new LinkedHashSet<>();
        // The base condition keeps events that start at or after the minimum timestamp, are not
        // deleted and have a non-empty title.
        String selection = CalendarContract.Events.DTSTART + " >= ? AND "
                + CalendarContract.Events.DELETED + " = 0 AND "
                + CalendarContract.Events.TITLE + " IS NOT NULL AND "
                + CalendarContract.Events.TITLE + " != ''";
        String[] args;
        if (text.isEmpty()) {
            args = new String[]{Long.toString(mMinTimestamp)};
        } else {
            selection += " AND " + CalendarContract.Events.TITLE + " LIKE ? ESCAPE '\\'";
            // The backslash is escaped first; otherwise the backslashes added for % and _ would be
            // doubled again. For example, "50%_off" becomes "50\%\_off" and is then wrapped as
            // "%50\%\_off%", so % and _ match literally.
            String escaped = text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            args = new String[]{Long.toString(mMinTimestamp), "%" + escaped + "%"};
        }
        try (Cursor cursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, selection, args,
                CalendarContract.Events.DTSTART + " DESC")) {
            if (cursor != null) {
                Set<String> seenLowerCase = new LinkedHashSet<>();
                // Reading stops once 30 distinct titles are collected, even if more rows remain.
                while (cursor.moveToNext() && titles.size() < MAX_SUGGESTIONS) {
                    String title = cursor.getString(0).trim();
                    // Duplicates are detected on the lower-cased title in the default locale. So
                    // "Standup" and "standup" give one entry, in the spelling met first.
                    if (seenLowerCase.add(title.toLowerCase(Locale.getDefault()))) {
                        titles.add(title);
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No calendar permission (or no provider): no suggestions.
        }
        // The set's insertion order, newest first, carries over to the list.
        return new ArrayList<>(titles);
    }
}
