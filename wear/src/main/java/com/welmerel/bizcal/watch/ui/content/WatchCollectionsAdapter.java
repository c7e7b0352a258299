/*
 * Shows a list of calendars and task lists, with a small header row above the first calendar and
 * above the first task list, and an empty footer row at the end. The constructor scans the
 * collections array once and records the header positions and the total row count.
 * getItemViewType, onBindViewHolder and ItemViewHolder.onClick all use those values to tell
 * header, footer and item rows apart. They also turn an adapter position back into an array index
 * by subtracting the headers placed before it. The offsets assume all calendars come before all
 * task lists in the array.
 */
package com.welmerel.bizcal.watch.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchCalendarModel;
import com.welmerel.bizcal.watch.model.WatchTasklist;

public class WatchCollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context mContext;
    private final WatchBaseCollection[] mCollections;
    private final CalendarItemClickListener mItemClickListener;

    /**
     * Array index of the first calendar. When calendars lead the array, this is also the adapter
     * position of the calendar header. It is -1 when there is no calendar.
     */
    private int mCalendarStartIndex;
    /**
     * Adapter position of the task list header, or -1 when there is no task list.
     */
    private int mTaskListsStartIndex;
    /**
     * Number of collections, plus one header for each kind present, plus one footer.
     */
    private int mItemCount;

    public WatchCollectionsAdapter(WatchBaseCollection[] collections,
                                   CalendarItemClickListener listener,
                                   Context context) {
        mCollections = collections;
        mItemClickListener = listener;
        mContext = context;

        // Set count
        mItemCount = mCollections.length + 1; // +1 for footer

        // Find class start indexes
        mCalendarStartIndex = -1;
        mTaskListsStartIndex = -1;
        for (int i = 0; i < mCollections.length; i++) {
            WatchBaseCollection collection = mCollections[i];
            // The -1 checks keep only the first collection of each kind, and each first one adds
            // one header row to the count.
            if (collection instanceof WatchCalendarModel && mCalendarStartIndex == -1) {
                mCalendarStartIndex = i;
                mItemCount += 1;
            } else if (collection instanceof WatchTasklist && mTaskListsStartIndex == -1) {
                mTaskListsStartIndex = i;
                mItemCount += 1;
            }

            // Once both kinds are found, the task list header moves down one row for the calendar
            // header before it, and the loop stops. With [C,C,C,T,T] it is found at i=3 and
            // becomes 4, and the count is 5+1+2=8.
            if (mCalendarStartIndex != -1 && mTaskListsStartIndex != -1) {
                // Correct mTaskListsStartIndex to include the calendar header
                mTaskListsStartIndex = mTaskListsStartIndex + 1;
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns these three types, so the exception is reached only for a
        // foreign type.
        if (viewType == TYPE_ITEM) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_text, parent, false);
            return new ItemViewHolder(viewItem);
        } else if (viewType == TYPE_HEADER) {
            View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_header_small, parent, false);
            return new HeaderViewHolder(viewHeader);
        } else if (viewType == TYPE_FOOTER) {
            View viewFooter = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_footer, parent, false);
            return new FooterViewHolder(viewFooter);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Item rows turn the adapter position into an array index. Header and footer rows have no
        // entry in mCollections.
        if (holder instanceof ItemViewHolder) {
            // Get position for collection
            int collectionPosition;
            // Items after the task list header have two headers before them when both kinds are
            // present; all others have one.
            // In the [C,C,C,T,T] layout, position 5 maps to index 3 and position 3 maps to index
            // 2.
            if (mCalendarStartIndex != -1 && mTaskListsStartIndex != -1 && position > mTaskListsStartIndex) {
                collectionPosition = position - 2;
            } else {
                collectionPosition = position - 1;
            }

            WatchCollectionsAdapter.ItemViewHolder itemViewHolder = (WatchCollectionsAdapter.ItemViewHolder) holder;

            // Set text
            WatchBaseCollection collection = mCollections[collectionPosition];
            itemViewHolder.calendarName.setText(collection.getName());

            // Set color
            itemViewHolder.calendarColor.setBackgroundColor(collection.getCollectionColor());

            // Get account name
            String accountName;
            // Collections whose account type is "LOCAL" show a translated label instead of the
            // account name. equals is called on getAccountType(), so that value must not be null.
            if (collection.getAccountType().equals("LOCAL")) {
                accountName = mContext.getString(R.string.local);
            } else {
                accountName = collection.getAccountName();
            }

            // Set account name
            itemViewHolder.calendarAccount.setText(accountName);
        } else if (holder instanceof WatchCollectionsAdapter.HeaderViewHolder) {
            WatchCollectionsAdapter.HeaderViewHolder headerViewHolder = (WatchCollectionsAdapter.HeaderViewHolder) holder;
            // Only the task list header gets the task list prompt, and every other header gets the
            // calendar prompt.
            headerViewHolder.headerText.setText(position == mTaskListsStartIndex ? R.string.select_tasklist : R.string.select_calendar);
        } else if (holder instanceof WatchCollectionsAdapter.FooterViewHolder) {
            WatchCollectionsAdapter.FooterViewHolder footerViewHolder = (WatchCollectionsAdapter.FooterViewHolder) holder;
            // The footer row shows no text and only fills the last position.
            footerViewHolder.footerText.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked before the footer. With an empty array both indexes are -1 and the
        // count is 1, so position 0 becomes the footer.
        if (position == mCalendarStartIndex || position == mTaskListsStartIndex) {
            return TYPE_HEADER;
        } else if (position == mItemCount - 1) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
        }

    }


    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_text);
        }

    }

    /**
     * Not static, so the click handler can read the adapter's header indexes and listener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView calendarName;
        private final View calendarColor;
        private final TextView calendarAccount;

        public ItemViewHolder(View itemView) {
            super(itemView);

            calendarName = itemView.findViewById(R.id.calendar_name);
            calendarColor = itemView.findViewById(R.id.calendar_color);
            calendarAccount = itemView.findViewById(R.id.calendar_account);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // Clicks on header or footer positions are ignored. Other positions are shifted
            // exactly as in onBindViewHolder, so the listener gets an index into the collections
            // array.
            if (position == mCalendarStartIndex || position == mTaskListsStartIndex || position == mItemCount - 1) {
                // User clicked on parts which are not items
                return;
            }

            // Correct position
            if (mCalendarStartIndex != -1 && mTaskListsStartIndex != -1 && position > mTaskListsStartIndex) {
                position = position - 2;
            } else {
                position = position - 1;
            }

            mItemClickListener.onClick(v, position);
        }
    }

    /**
     * The position passed to onClick is an index into the array given to the constructor, not an
     * adapter position.
     */
    public interface CalendarItemClickListener {
        /* called when user clicks on a calendar item */
        void onClick(View v, int position);
    }

}
