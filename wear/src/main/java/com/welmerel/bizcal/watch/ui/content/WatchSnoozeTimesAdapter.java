/*
 * Lists snooze durations as a header, one tappable row per duration and an empty footer. The
 * durations are built once, at construction: a resource array is merged with the
 * semicolon-separated minutes in the reminder snooze setting, sorted ascending and formatted into
 * text. Two parallel lists keep the text and the minute value at the same index, so list index
 * equals adapter position minus one. A tap on an item row passes that minute value to the
 * listener.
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
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class WatchSnoozeTimesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final SnoozeTimesClickListener mItemClickListener;
    private ArrayList<String> mTimeStringsSnoozeFor;
    private ArrayList<Integer> mTimeValuesSnoozeFor;
    private final Context mContext;

    public WatchSnoozeTimesAdapter(SnoozeTimesClickListener snoozeTimesClickListener, Context context) {
        mItemClickListener = snoozeTimesClickListener;
        mContext = context;

        initSnoozeTimes();
    }

    private void initSnoozeTimes() {
        int[] snoozeMinutes = mContext.getResources().getIntArray(R.array.snooze_minutes);
        String usedSnoozeMinutes = WatchSettingsHelper.ReminderSnooze.getSnoozeMinutes(mContext);
        String[] splitSnoozeMinutes = null;
        // A null or empty setting adds nothing, leaving only the resource values.
        if (usedSnoozeMinutes != null && usedSnoozeMinutes.length() > 0) {
            splitSnoozeMinutes = usedSnoozeMinutes.split(";");
        }

        int numOfSplitValues = splitSnoozeMinutes == null ? 0 : splitSnoozeMinutes.length;
        // Resource values fill the first slots and setting values the rest. For example, resources
        // {5, 10, 30} and setting "15;60" give {5, 10, 30, 15, 60}, which is later sorted to {5,
        // 10, 15, 30, 60}.
        int[] finalValues = new int[numOfSplitValues + snoozeMinutes.length];

        for (int i = 0; i < finalValues.length; i++) {
            if (i < snoozeMinutes.length) {
                finalValues[i] = snoozeMinutes[i];
            } else {
                // Each part must be a plain integer. Any other text, including an empty part from
                // "15;;60", makes Integer.parseInt throw NumberFormatException out of the
                // constructor.
                finalValues[i] = Integer.parseInt(splitSnoozeMinutes[i - snoozeMinutes.length]);
            }
        }
        // Duplicates are kept, so a value present in both sources appears as two rows.
        Arrays.sort(finalValues);

        mTimeStringsSnoozeFor = new ArrayList<>();
        mTimeValuesSnoozeFor = new ArrayList<>();

        for (int finalValue : finalValues) {
            mTimeStringsSnoozeFor.add(WatchModelDateTimeUtil.formatMinutes(mContext, finalValue, false));
            mTimeValuesSnoozeFor.add(finalValue);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_snooze_item, parent, false);
            return new ItemViewHolder(itemView);
        } else if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_header_small, parent, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_footer, parent, false);
            return new FooterViewHolder(itemView);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Item positions start at 1 because the header holds position 0, so position 1 shows
            // the smallest duration.
            itemViewHolder.snoozeTimeText.setText(mTimeStringsSnoozeFor.get(position - 1));
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.headerText.setText(R.string.snooze_for);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer is always bound with empty text; only its layout gives it any size.
            footerViewHolder.footerText.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == mTimeStringsSnoozeFor.size() + 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return mTimeStringsSnoozeFor.size() + 2;
    }

    public interface SnoozeTimesClickListener {
        void onClick(int snoozeFor);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView snoozeTimeText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            snoozeTimeText = itemView.findViewById(R.id.title_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int adapterPos = getBindingAdapterPosition();
            // The bounds exclude the header, the footer and RecyclerView.NO_POSITION (-1), which
            // getBindingAdapterPosition can return. getItemCount here is the enclosing adapter's,
            // so the check follows the current list size.
            if (adapterPos > 0 && adapterPos < (getItemCount() - 1)) {
                mItemClickListener.onClick(mTimeValuesSnoozeFor.get(adapterPos - 1));
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView headerText;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView footerText;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_text);
        }
    }
}
