/*
 * Builds the watch agenda list: a navigation row at the top, then the date header rows and event
 * or task rows from mItems, then a footer showing the last synced date. getItemCount and
 * getItemViewType map adapter positions onto mItems at an offset of one for the navigation row.
 * When mItems is null or empty, a single loading or "no events" row is shown before the footer
 * instead. The adapter also keeps the connection state and hides voice input while disconnected.
 * Clicks go to ItemClickListener and task checkbox changes go to TaskCheckedListener, so
 * setClickListener must run before the user can interact.
 */
package com.welmerel.bizcal.watch.ui.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.welmerel.bizcal.watch.view.WatchTaskCheckbox;
import com.welmerel.languageparsing.LanguageParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WatchItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both navigation icons report position 0, so the listener tells them apart by these view
     * tags.
     */
    public static final String TAG_VOICE_INPUT = "voice_input";
    public static final String TAG_MONTH_VIEW = "month_view";

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_NAV_ICONS = 2;
    private static final int TYPE_SYNCED_UNTIL = 3;
    private static final int TYPE_LOADING = 4;

    private final Activity mActivity;
    /**
     * One shared scratch calendar that header and footer binding overwrite. Its time zone changes
     * between binds, so each use sets the zone it needs.
     */
    private final Calendar mCalendar;
    private final TimeZone mTimeZone;
    /**
     * The year and today's Julian day are captured once, so "today" does not move on while this
     * adapter exists.
     */
    private final int mCurrentYear;
    private final int mJulianToday;
    private final ForegroundColorSpan mSecondaryTextColorSpan;
    private final int mBackgroundColor;
    private final Drawable mAddDrawable;
    private final Drawable mNotConnectedDrawable;

    /**
     * True only on round screens at most 198 scaled dp tall that use 12-hour time. For example,
     * 390 px at scaledDensity 2.0 gives 195 dp, so the time text is reduced.
     */
    private boolean mReduceTextSizeForTime;
    private boolean mIsDeviceDisconnected;

    /**
     * Null means the items are not loaded yet and an empty list means no events. Otherwise the
     * entries are items and header events in display order.
     */
    private ArrayList<WatchBaseItem> mItems;
    private int mSyncedUntilJulianDay;

    private ItemClickListener mItemClickListener;
    private TaskCheckedListener mTaskCheckedListener;

    public WatchItemListAdapter(Activity activity) {
        mIsDeviceDisconnected = false;

        mActivity = activity;
        mCalendar = Calendar.getInstance();
        mTimeZone = mCalendar.getTimeZone();
        mCurrentYear = mCalendar.get(Calendar.YEAR);
        mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendar);
        mSecondaryTextColorSpan = new ForegroundColorSpan(0xFF979797);
        mBackgroundColor = activity.getColor(R.color.card_view_color);
        mAddDrawable = WatchUtil.colorizeDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_add_24dp), ContextCompat.getColor(mActivity, R.color.text_color_header));
        mNotConnectedDrawable = WatchUtil.colorizeDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_cloud_off_24dp), ContextCompat.getColor(mActivity, R.color.text_color_header));

        // Get display size
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        boolean isRoundScreen = mActivity.getResources().getBoolean(R.bool.is_round);

        // Determine whether text size of time should be reduced for AM/PM time text
        float displayHeightDp = displayMetrics.heightPixels / displayMetrics.scaledDensity;
        mReduceTextSizeForTime = isRoundScreen
                && displayHeightDp <= 198.0F
                && !DateFormat.is24HourFormat(mActivity);
    }

    /**
     * No change notification is sent here, so the caller has to refresh the adapter after setting
     * new items.
     */
    public void setItems(ArrayList<WatchBaseItem> items, int syncedUntilJulianDay) {
        mItems = items;
        mSyncedUntilJulianDay = syncedUntilJulianDay;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_row_item, parent, false);
            return new ItemViewHolder(viewItem);
        } else if (viewType == TYPE_HEADER) {
            View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_header, parent, false);
            return new HeaderViewHolder(viewHeader);
        } else if (viewType == TYPE_NAV_ICONS) {
            View viewNavIcons = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_icons, parent, false);
            return new NavIconsViewHolder(viewNavIcons);
        } else if (viewType == TYPE_SYNCED_UNTIL) {
            View viewSyncedUntil = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_footer, parent, false);
            return new SyncedUntilViewHolder(viewSyncedUntil);
        } else if (viewType == TYPE_LOADING) {
            View viewLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_loading, parent, false);
            return new LoadingViewHolder(viewLoading);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Recalculate position for item access (subtract the nav icons row)
            position = position - 1;
            // Adapter position 1 is mItems index 0, because the navigation row takes position 0.
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Set text
            WatchBaseItem item = mItems.get(position);
            itemViewHolder.titleText.setText(item.getItemTitleOrNoTitle(mActivity));

            // Set time
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // All-day items show a UTC date range when the original start day differs from the end
            // day, and otherwise the all-day label.
            if (item.isAllDay()) {
                // Check whether multi-day event crosses day boundary
                if (item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                    // Set formatted date range
                    sb.append(SharedDateTimeUtil.formatDateRange(mActivity, item.getMultiDayOriginalBegin(), item.getEnd(),
                            0, "UTC", false));
                } else {
                    sb.append(mActivity.getString(R.string.all_day));
                }
            } else {
                // Set formatted time
                sb.append(WatchModelDateTimeUtil.getListItemTimes(mActivity, item, true, mCurrentYear,
                        false, true, mSecondaryTextColorSpan));
            }

            // Set time text or hide it if nothing was added to the string builder
            if (sb.length() > 0) {
                // The time row is collapsed when the builder stayed empty, so no blank line is
                // left under the title.
                itemViewHolder.timeText.setVisibility(View.VISIBLE);
                itemViewHolder.timeText.setText(sb);
            } else {
                itemViewHolder.timeText.setVisibility(View.GONE);
            }

            // Set color
            int contrastColor = SharedColorUtil.getReadableColorOnColorizedDay(mBackgroundColor,
                    item.getColor(), 3, false);
            // The title color is changed from the item color so it stays readable on the card
            // background.
            itemViewHolder.titleText.setTextColor(contrastColor);

            // Store position
            itemViewHolder.titleText.setTag(position);

            // If item is task, set task status and checked listener
            itemViewHolder.taskCheckbox.setVisibility(item instanceof WatchTask ? View.VISIBLE : View.GONE);
            // The checkbox and its handler exist only for tasks, and other rows hide the checkbox.
            if (item instanceof WatchTask) {
                itemViewHolder.taskCheckbox.setChecked(((WatchTask) (item)).getStatus());
                itemViewHolder.taskCheckbox.setPriority(((WatchTask) (item)).getPriority());
                // setOnClickListener replaces the previous handler, so a recycled holder acts on
                // the item bound last. When connected, the model status is flipped before the
                // listener is told. When disconnected, the checkbox is reset from the unchanged
                // model status.
                itemViewHolder.taskCheckbox.setOnClickListener(v -> {
                    if (!mIsDeviceDisconnected) {
                        // Set new status
                        ((WatchTask) (item)).setStatus(!((WatchTask) (item)).getStatus());
                        mTaskCheckedListener.onTaskChecked(item);
                    } else {
                        // Revert status
                        itemViewHolder.taskCheckbox.setChecked(((WatchTask) (item)).getStatus());
                        Toast.makeText(mActivity, R.string.connection_lost, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (holder instanceof HeaderViewHolder) {
            // A header event carries no date of its own here, so it reads the item after it at
            // mItems index equal to its adapter position. A header must therefore never be the
            // last entry.
            position = position - 1 + 1; // +1 to skip the header event and use the following item
            WatchBaseItem item = mItems.get(position);

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // Check if date is today
            mCalendar.setTimeInMillis(item.getBegin());
            // Setting the zone after the millis keeps the instant and recomputes the fields.
            // All-day begins are read in UTC so their date does not shift with the device zone.
            mCalendar.setTimeZone(item.isAllDay() ? TimeZone.getTimeZone("UTC") : mTimeZone);
            int julianDay = SharedDateTimeUtil.getJulianDay(mCalendar);
            boolean isOtherThanToday = julianDay != mJulianToday;

            // Format header
            String headerText = SharedDateTimeUtil.formatMonthDay(mActivity, false, mCalendar, mCurrentYear, isOtherThanToday, 0);
            // Today's header hides the add icon and stores the day's start millis in the icon's
            // tag.
            if (julianDay == mJulianToday) {
                headerText = mActivity.getString(R.string.today) + ", " + headerText;
                headerViewHolder.addIcon.setVisibility(View.GONE);
                headerViewHolder.addIcon.setTag(mCalendar.getTimeInMillis());
            } else {
                // The add icon needs both a supported voice input language and available voice
                // input, and it stays hidden while disconnected.
                boolean voiceInputAvailable = LanguageParser.isSupportedVoiceInputLanguage()
                        && LanguageParser.isVoiceInputAvailable(mActivity);

                headerViewHolder.addIcon.setVisibility(voiceInputAvailable && !mIsDeviceDisconnected ? View.VISIBLE : View.GONE);
                headerViewHolder.addIcon.setImageDrawable(mAddDrawable);
            }

            headerViewHolder.headerText.setText(headerText);
        } else if (holder instanceof NavIconsViewHolder) {
            NavIconsViewHolder navIconsViewHolder = (NavIconsViewHolder) holder;

            // Check if voice input is available
            boolean voiceInputAvailable = LanguageParser.isSupportedVoiceInputLanguage()
                    && LanguageParser.isVoiceInputAvailable(mActivity);

            // Show or hide voice input icon
            if (voiceInputAvailable && !mIsDeviceDisconnected) {
                // Voice input is offered only when it is available and the phone is connected.
                // Otherwise the icon is hidden and keeps no fresh handler.
                navIconsViewHolder.layoutIconVoiceInput.setTag(TAG_VOICE_INPUT);
                navIconsViewHolder.layoutIconVoiceInput.setOnClickListener(v -> mItemClickListener.onClick(v, 0));
                navIconsViewHolder.layoutIconVoiceInput.setVisibility(View.VISIBLE);
            } else {
                navIconsViewHolder.layoutIconVoiceInput.setVisibility(View.GONE);
            }

            // Show or hide device disconnected icon
            navIconsViewHolder.layoutIconNotConnected.setVisibility(mIsDeviceDisconnected ? View.VISIBLE : View.GONE);
            // The disconnected icon only shows while mIsDeviceDisconnected is true, so its
            // drawable is set just in that case.
            if (mIsDeviceDisconnected) {
                navIconsViewHolder.imageNotConnected.setImageDrawable(mNotConnectedDrawable);
            }

            // Set month view icon
            navIconsViewHolder.layoutIconMonthView.setTag(TAG_MONTH_VIEW);
            navIconsViewHolder.layoutIconMonthView.setOnClickListener(v -> mItemClickListener.onClick(v, 0));
        } else if (holder instanceof SyncedUntilViewHolder) {
            SyncedUntilViewHolder syncedUntilViewHolder = (SyncedUntilViewHolder) holder;

            // Convert Julian Day to date
            int[] values = SharedDateTimeUtil.julianToGregorian(mSyncedUntilJulianDay);
            // The calendar may still be in UTC from a header bind, so the default zone is restored
            // first. set() changes only the date and keeps the earlier time fields.
            mCalendar.setTimeZone(TimeZone.getDefault());
            mCalendar.set(values[0], values[1] - 1, values[2]);

            // Format date string
            int flags = DateUtils.FORMAT_ABBREV_ALL;
            // Start and end are equal, so the date range collapses to one abbreviated date.
            String syncedUntilDate = SharedDateTimeUtil.formatDateRange(mActivity,
                    mCalendar.getTimeInMillis(), mCalendar.getTimeInMillis(), flags,
                    TimeZone.getDefault().getID(), false);

            // Set text
            syncedUntilViewHolder.syncedUntilText.setText(String.format(mActivity.getString(R.string.synced_until), syncedUntilDate));
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = ((LoadingViewHolder) holder);
            // A null list shows the loading text with a spinner, and an empty list shows the "no
            // events" text without one.
            loadingViewHolder.loadingText.setText(mItems == null ? R.string.loading_events : R.string.no_events_found);
            loadingViewHolder.progressBar.setVisibility(mItems == null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Null gives navigation plus loading rows. Empty adds the footer for 3 rows. Otherwise it
        // is navigation, items and footer, so 5 items give 7 rows.
        if (mItems == null) {
            return 2;
        }

        if (mItems.size() == 0) {
            return 3; // 1 for loading info
        }

        return mItems.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Add view for navigation icons
            return TYPE_NAV_ICONS;
        }

        // In the empty case position 2 does not match here, and after the shift below it becomes
        // the footer.
        if (mItems == null || (mItems.size() == 0 && position == 1)) {
            // Add loading view
            return TYPE_LOADING;
        }

        // The shift leaves the footer one past the last valid mItems index.
        position = position - 1;

        if (position < mItems.size()) {
            if (mItems.get(position).isHeaderEvent()) {
                return TYPE_HEADER;
            }

            return TYPE_ITEM;
        } else {
            return TYPE_SYNCED_UNTIL;
        }
    }

    /**
     * Both listeners are used without null checks by the click handlers, so this must be called
     * before any row can be clicked.
     */
    public void setClickListener(ItemClickListener itemClickListener, TaskCheckedListener taskCheckedListener) {
        mItemClickListener = itemClickListener;
        mTaskCheckedListener = taskCheckedListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setIsDeviceDisconnected(boolean isDeviceDisconnected) {
        // Only a real change triggers a full rebind, which refreshes the navigation row and every
        // header's add icon.
        if (isDeviceDisconnected != mIsDeviceDisconnected) {
            mIsDeviceDisconnected = isDeviceDisconnected;
            notifyDataSetChanged();
        }
    }

    /**
     * Not static, so it can read mReduceTextSizeForTime and the adapter's listeners.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleText;
        private final TextView timeText;
        private final WatchTaskCheckbox taskCheckbox;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title_text);
            timeText = itemView.findViewById(R.id.time_text);
            taskCheckbox = itemView.findViewById(R.id.task_checkbox);

            itemView.setOnClickListener(this);

            // Reduce text size of time if necessary
            if (mReduceTextSizeForTime) {
                // getDimension returns pixels, so the size unit is set to px to match.
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.text_size_agenda_time_small));
            }
        }

        /**
         * The raw adapter position is passed unchanged, so the matching mItems index is position
         * minus 1.
         */
        @Override
        public void onClick(View view) {
            // User clicked on item
            mItemClickListener.onClick(view, getBindingAdapterPosition());
        }
    }

    public static class NavIconsViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout layoutIconMonthView;
        private final FrameLayout layoutIconVoiceInput;
        private final FrameLayout layoutIconNotConnected;
        private final ImageView imageNotConnected;

        public NavIconsViewHolder(View itemView) {
            super(itemView);
            layoutIconVoiceInput = itemView.findViewById(R.id.layout_icon_voice_input);
            layoutIconMonthView = itemView.findViewById(R.id.layout_icon_month);
            layoutIconNotConnected = itemView.findViewById(R.id.layout_icon_not_connected);
            imageNotConnected = itemView.findViewById(R.id.image_not_connected);
        }

    }

    public static class SyncedUntilViewHolder extends RecyclerView.ViewHolder {

        private final TextView syncedUntilText;

        public SyncedUntilViewHolder(View itemView) {
            super(itemView);
            syncedUntilText = itemView.findViewById(R.id.footer_text);
        }

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView headerText;
        private final ImageView addIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
            addIcon = itemView.findViewById(R.id.header_add_item);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Headers also pass the raw adapter position, which at mItems index position minus 1
            // is the header event itself.
            mItemClickListener.onClick(v, getBindingAdapterPosition());
        }

    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        private final TextView loadingText;
        private final ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingText = itemView.findViewById(R.id.loading_text);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }

    }

    /**
     * Rows pass their adapter position, while navigation icons pass 0 and are told apart by their
     * view tag.
     */
    public interface ItemClickListener {
        /* called when user clicks on an item in the items list */
        void onClick(View view, int position);
    }

    public interface TaskCheckedListener {
        /* called when user checks a task */
        void onTaskChecked(WatchBaseItem task);
    }

}
