/*
 * Binds account entries to a RecyclerView, mixing header rows that show a user's name or email
 * with service rows that show a service's sign-in and sync state through a title, subtitle,
 * progress bars and a switch. The list is held in a field set by setUserServiceItems, which
 * redraws every row, and all position-based methods read that field. For each service row,
 * onBindViewHolderItem picks one of four states and installs a click handler that reports sign-in,
 * enable-sync, remove-service or remove-account to the listener set through
 * setOnServiceItemClickListener.
 */
package com.welmerel.bizcal.ui.content.accountsfragment;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.data.sync.noos.UserServiceHelper;
import com.welmerel.bizcal.data.sync.noos.UserServiceItem;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.view.component.ContentLoadingProgressBar;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;

import java.util.List;
import java.util.Set;

public class AccountsRecyclerViewAdapter extends ListAdapter<UserServiceItem, RecyclerView.ViewHolder> {
    /**
     * Two entries are the same item when their users are equal and they refer to the identical
     * service; their contents match when the entries themselves are equal.
     */
    private static final DiffUtil.ItemCallback<UserServiceItem> CALLBACK = new DiffUtil.ItemCallback<UserServiceItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull UserServiceItem oldUserServiceItem, @NonNull UserServiceItem newUserServiceItem) {
            return ObjectsCompat.equals(oldUserServiceItem.getUser(), newUserServiceItem.getUser()) && oldUserServiceItem.getUserService() == newUserServiceItem.getUserService();
        }

        @Override
        public boolean areContentsTheSame(@NonNull UserServiceItem oldUserServiceItem, @NonNull UserServiceItem newUserServiceItem) {
            return oldUserServiceItem.equals(newUserServiceItem);
        }
    };

    private final BaseAuthActivity mActivity;
    private final LayoutInflater mInflater;
    private final int mItemTextColorSecondary;
    private List<UserServiceItem> mUserItems;
    private OnServiceItemClickListener mOnServiceItemClickListener;

    AccountsRecyclerViewAdapter(BaseAuthActivity activity) {
        super(CALLBACK);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);

        // Resolves the theme attribute to a color so the synchronizing subtitle can return to
        // secondary text color on a row that earlier showed a red warning.
        TypedValue typedValueTextSecondary = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.agenda_item_text_secondary, typedValueTextSecondary, true);
        mItemTextColorSecondary = ContextCompat.getColor(activity, typedValueTextSecondary.resourceId);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and redraws every row; count, view type, id and binding all read
     * this field.
     */
    void setUserServiceItems(List<UserServiceItem> userItems) {
        mUserItems = userItems;
        notifyDataSetChanged();
    }

    List<UserServiceItem> getUserServiceItems() {
        return mUserItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows appear before the first setUserServiceItems
        // call.
        return mUserItems != null ? mUserItems.size() : 0;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Returns null for positions past the end or before any list is set; both bind methods check
     * for null before touching the row.
     */
    public UserServiceItem getItem(int position) {
        return (mUserItems != null && mUserItems.size() > position) ? mUserItems.get(position) : null;
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder inflates it directly.
     * There is no null check on the list, so this relies on being called only while getItemCount
     * is above zero.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < mUserItems.size() && mUserItems.get(position).isHeader()) {
            return R.layout.fragment_accounts_list_item_header;
        }
        return R.layout.fragment_accounts_list_item;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode, so entries with equal hashes share an id.
        return mUserItems.get(position).hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewHolderView = mInflater.inflate(viewType, parent, false);
        if (viewType == R.layout.fragment_accounts_list_item) {
            return new ViewHolderItem(viewHolderView);
        } else if (viewType == R.layout.fragment_accounts_list_item_header) {
            return new ViewHolderHeader(viewHolderView);
        } else {
            // Reached only for a view type other than the two layouts returned by getItemViewType.
            throw new IllegalArgumentException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
            onBindViewHolderItem(viewHolderItem, position);
        } else if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
            onBindViewHolderHeaderItem(viewHolderHeader, position);
        }
    }

    /**
     * Rows are recycled, so each state below sets the subtitle, both progress bars, the switch and
     * the click handler again instead of relying on what an earlier binding left.
     */
    private void onBindViewHolderItem(ViewHolderItem holder, int position) {
        UserServiceItem userServiceItem = getItem(position);
        if (userServiceItem != null) {

            holder.imgService.setImageDrawable(AppCompatResources.getDrawable(mActivity, userServiceItem.getDrawableResId()));
            holder.txtTitle.setText(userServiceItem.getTitle());

            holder.btnDebugOverflow.setVisibility(View.GONE);

            //Signed in
            if (userServiceItem.isServiceIsSignedIn()) {

                //Re-Authentication required
                if (userServiceItem.isServiceNeedsReAuthentication()) {
                    // Re-authentication state: a red prompt and the switch off. A click shows
                    // sign-in progress and asks the listener to sign in again, and it is ignored
                    // while the switch is checked.
                    holder.progressSignIn.setVisibility(View.GONE);
                    holder.txtSubTitle.setText(mActivity.getString(R.string.googlesync_account_manage_re_sign_in));
                    holder.txtSubTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.brand_red));
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                    holder.progressSync.hide();
                    holder.switchCompat.setChecked(false);
                    holder.itemLayout.setOnClickListener(null);
                    holder.itemLayout.setOnClickListener(v -> {
                        if (!holder.switchCompat.isChecked() && mOnServiceItemClickListener != null) {
                            holder.progressSignIn.show();
                            mOnServiceItemClickListener.onItemClickSignInService(userServiceItem);
                        }
                    });

                //Sync off
                } else if (userServiceItem.isServiceSyncsAutomatically() == false && UserServiceHelper.isSyncable(userServiceItem.getUserService())) {
                    // Sync-off state, only for syncable services: a click shows the synchronizing
                    // subtitle and sync progress at once, before the listener enables sync.
                    holder.txtSubTitle.setText(mActivity.getString(R.string.synchronization_off));
                    holder.txtSubTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.brand_red));
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                    holder.progressSync.hide();
                    holder.progressSignIn.setVisibility(View.GONE);
                    holder.switchCompat.setChecked(false);
                    holder.itemLayout.setOnClickListener(null);
                    holder.itemLayout.setOnClickListener(v -> {
                        if (!holder.switchCompat.isChecked() && mOnServiceItemClickListener != null) {
                            holder.txtSubTitle.setText(mActivity.getString(R.string.synchronizing));
                            holder.txtSubTitle.setTextColor(mItemTextColorSecondary);
                            holder.txtSubTitle.setVisibility(View.VISIBLE);
                            holder.progressSync.show();
                            mOnServiceItemClickListener.onItemClickEnableSync(userServiceItem);
                        }
                    });

                //Sync on
                } else {
                    //Actually syncing
                    if (userServiceItem.isServiceIsActive() && UserServiceHelper.isSyncable(userServiceItem.getUserService())) {
                        // Progress shows only while the service is active and syncable; otherwise
                        // the subtitle is hidden.
                        holder.txtSubTitle.setText(mActivity.getString(R.string.synchronizing));
                        holder.txtSubTitle.setTextColor(mItemTextColorSecondary);
                        holder.txtSubTitle.setVisibility(View.VISIBLE);
                        holder.progressSync.show();
                    //Idle
                    } else {
                        holder.txtSubTitle.setVisibility(View.GONE);
                        holder.progressSync.hide();
                    }

                    holder.progressSignIn.setVisibility(View.GONE);
                    // With the switch on, a click leads to removal rather than sign-in or enabling
                    // sync.
                    holder.switchCompat.setChecked(true);
                    holder.itemLayout.setOnClickListener(null);
                    holder.itemLayout.setOnClickListener(v -> {
                        if (holder.switchCompat.isChecked()) {
                            // Drops services whose sync is turned off in the app before counting.
                            // Example: a user with Google Calendar and Google Tasks while task
                            // sync is off keeps one service, so the whole account is removed
                            // instead of only this service.
                            Set<UserService> services = userServiceItem.getUser().getServices();

                            if (!mActivity.isGoogleCalendarSyncEnabled()) {
                                services.remove(UserService.GOOGLE_CALENDAR);
                            }
                            if (!mActivity.isGoogleTaskSyncEnabled()) {
                                services.remove(UserService.GOOGLE_TASKS);
                            }

                            if (!BizCalApplication.isMicrosoftSyncEnabled()) {
                                services.remove(UserService.MICROSOFT_CALENDAR);
                                services.remove(UserService.MICROSOFT_CALENDAR_SHARED);
                                services.remove(UserService.MICROSOFT_TASKS);
                                services.remove(UserService.MICROSOFT_TASKS_SHARED);
                                services.remove(UserService.MICROSOFT_ONE_DRIVE);
                                services.remove(UserService.MICROSOFT_MAILBOX_SETTINGS);
                            }
                            // Exactly one remaining service means removing the account; any other
                            // count removes only this entry's service.
                            if (services.size() == 1) {
                                if (mOnServiceItemClickListener != null) {
                                    mOnServiceItemClickListener.onRemoveAccountClicked(userServiceItem.getUser());
                                }
                            } else {
                                if (mOnServiceItemClickListener != null) {
                                    mOnServiceItemClickListener.onItemClickRemoveService(userServiceItem);
                                }
                            }
                        }
                    });
                }

            //Not signed in
            } else {
                // Not signed in: no subtitle or progress, switch off, and a click starts sign-in
                // with visible progress.
                holder.txtSubTitle.setVisibility(View.GONE);
                holder.progressSignIn.setVisibility(View.GONE);
                holder.progressSync.hide();
                holder.switchCompat.setChecked(false);
                holder.itemLayout.setOnClickListener(null);
                holder.itemLayout.setOnClickListener(v -> {
                    if (!holder.switchCompat.isChecked() && mOnServiceItemClickListener != null) {
                        holder.progressSignIn.show();
                        mOnServiceItemClickListener.onItemClickSignInService(userServiceItem);
                    }
                });
            }
        }
    }

    /**
     * Google account types show the helper's account name with suffix, and every other type shows
     * the email. A null entry or user leaves the text as a previous binding set it.
     */
    private void onBindViewHolderHeaderItem(ViewHolderHeader holder, int position) {
        UserServiceItem userServiceItem = getItem(position);
        if (userServiceItem != null) {
            User user = userServiceItem.getUser();
            if (user != null) {
                if (user.getType() == UserType.GOOGLE_OPEN_ID || user.getType() == UserType.GOOGLE_PLAY_SERVICES) {
                    holder.txtPrimary.setText(UserManagerHelper.getDisplayableAccountNameWithSuffix(user));
                } else {
                    holder.txtPrimary.setText(user.getEmail());
                }
            }
        }
    }

    void setOnServiceItemClickListener(OnServiceItemClickListener listener) {
        mOnServiceItemClickListener = listener;
    }

    /**
     * Looks up the row's child views once at creation so binding does no lookups; the overflow
     * image is hidden on every bind.
     */
    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView imgService;
        TextView txtTitle;
        TextView txtSubTitle;
        ImageView btnDebugOverflow;
        ContentLoadingProgressBar progressSignIn;
        ContentLoadingProgressBar progressSync;
        SwitchCompat switchCompat;

        ViewHolderItem(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.accounts_list_item_layout);
            imgService = (ImageView) view.findViewById(R.id.accounts_list_item_img_service);
            txtTitle = (TextView) view.findViewById(R.id.accounts_list_item_txt_title);
            txtSubTitle = (TextView) view.findViewById(R.id.accounts_list_item_txt_subtitle);
            btnDebugOverflow = (ImageView) view.findViewById(R.id.accounts_list_item_more);
            progressSignIn = (ContentLoadingProgressBar) view.findViewById(R.id.accounts_list_item_progressbar_sign_in);
            progressSync = (ContentLoadingProgressBar) view.findViewById(R.id.accounts_list_item_progressbar_sync);
            switchCompat = (SwitchCompat) view.findViewById(R.id.accounts_list_item_switch);
        }
    }

    /**
     * Holds the single text view of a header row, filled with the user's name or email.
     */
    private static class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView txtPrimary;

        ViewHolderHeader(View view) {
            super(view);
            txtPrimary = (TextView) view.findViewById(R.id.accounts_list_item_header_txt_primary);
        }
    }
}
