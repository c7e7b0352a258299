/*
 * Adapter for the account-picker list, with two kinds of row: header rows that show a title, and
 * service rows that show an icon, a title, a subtitle and a sign-in spinner. It keeps its own list
 * instead of ListAdapter's submitted list. Each setUserServiceItems call replaces that list and
 * redraws every row. Clicks on service rows go to the registered OnItemClickedListener, except for
 * items marked authenticating, which show a spinner and cannot be clicked.
 */
package com.welmerel.bizcal.ui.noos.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.sync.noos.UserServiceItem;
import com.welmerel.bizcal.view.component.ContentLoadingProgressBar;
import com.dorderex.noos.auth.UserService;

import java.util.List;

class ChooseUserServiceDialogListAdapter extends ListAdapter {
    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private OnItemClickedListener mOnItemClickedListener;
    private List mUserServiceItems;
    /**
     * Both checks return false, so no two items ever compare as equal.
     */
    private static final DiffUtil.ItemCallback CALLBACK = new DiffUtil.ItemCallback() {
        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return false;
        }
    };

    ChooseUserServiceDialogListAdapter(Activity activity) {
        super(CALLBACK);
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        notifyDataSetChanged();
    }

    /**
     * Stores the given list itself, not a copy, and redraws every row; the dialog calls this for
     * the initial list and again for the single progress row.
     */
    void setUserServiceItems(List list) {
        mUserServiceItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mUserServiceItems != null ? mUserServiceItems.size() : 0;
    }

    /**
     * Returns null when the list is unset or position is past its end; both bind methods skip
     * binding in that case.
     */
    public UserServiceItem getItem(int position) {
        return mUserServiceItems != null && mUserServiceItems.size() > position ? (UserServiceItem) mUserServiceItems.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate the
        // view type directly.
        if (position < mUserServiceItems.size() && ((UserServiceItem) mUserServiceItems.get(position)).isHeader()) {
            return R.layout.fragment_accounts_list_item_header;
        }
        return R.layout.fragment_accounts_list_item;
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode serves as its id, matching setHasStableIds(true) in the dialog.
        return ((UserServiceItem)mUserServiceItems.get(position)).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(viewType, parent, false);
        if (viewType == R.layout.fragment_accounts_list_item) {
            return new ViewHolderItem(view);
        } else if (viewType == R.layout.fragment_accounts_list_item_header) {
            return new ViewHolderHeader(view);
        }

        // Reached only for a view type other than the two layout ids returned by getItemViewType.
        throw new IllegalArgumentException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            onBindViewHolderItem((ViewHolderItem) holder, position);
        } else if (holder instanceof ViewHolderHeader) {
            onBindViewHolderHeaderItem((ViewHolderHeader) holder, position);
        }
    }

    private void onBindViewHolderItem(ViewHolderItem holder, int position) {
        // The sync spinner and the switch are hidden on every bind; this list never shows them.
        holder.progressSync.setVisibility(View.GONE);
        holder.switchCompat.setVisibility(View.GONE);

        UserServiceItem item = getItem(position);

        if (item != null) {
            holder.imgService.setImageDrawable(AppCompatResources.getDrawable(mActivity, item.getDrawableResId()));
            holder.txtTitle.setText(item.getTitle());

            if (item.isAuthenticating()) {
                holder.progressSignIn.setVisibility(View.VISIBLE);
                holder.txtSubTitle.setText(mActivity.getString(R.string.googlesync_account_authenticating));

                // Recycled holders may still carry a click listener from an earlier binding, so it
                // is cleared here for the authenticating row.
                holder.itemLayout.setClickable(false);
                holder.itemLayout.setOnClickListener(null);
            } else {
                holder.progressSignIn.setVisibility(View.GONE);
                // Subtitle cases are checked in order, and the first match wins. Microsoft
                // calendar or tasks is checked first, then the built-in Google and Exchange
                // entries, then Google Tasks, then CalDAV. Any other service hides the subtitle.
                if (item.getUserService() == UserService.MICROSOFT_CALENDAR || item.getUserService() == UserService.MICROSOFT_TASKS) {
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                    holder.txtSubTitle.setText(mActivity.getString(R.string.googlesync_account_microsoft_accounttypes));
                } else if (item.isSystemGoogleService()) {
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                    holder.txtSubTitle.setText(mActivity.getString(R.string.ms_auth_user_dialog_add_google_account_subtitle));
                } else if (item.isSystemExchangeService()) {
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                    holder.txtSubTitle.setText(mActivity.getString(R.string.ms_auth_user_dialog_add_exchange_account_subtitle));
                } else if (item.getUserService() == UserService.GOOGLE_TASKS) {
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                    holder.txtSubTitle.setText(mActivity.getString(R.string.ms_auth_user_dialog_add_google_task_account_subtitle));
                } else if (item.getUserService() == UserService.CALDAV_CALENDAR) {
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                    holder.txtSubTitle.setText(mActivity.getString(R.string.cal_dav_service_subtitle));
                } else {
                    holder.txtSubTitle.setVisibility(View.GONE);
                }

                holder.itemLayout.setClickable(true);
                // The lambda captures the item bound at this moment, so the listener receives that
                // exact UserServiceItem even if the list is replaced later.
                holder.itemLayout.setOnClickListener(v -> {
                    if (mOnItemClickedListener != null) {
                        mOnItemClickedListener.onItemClicked(item);
                    }
                });
            }
        }
    }

    private void onBindViewHolderHeaderItem(ViewHolderHeader holder, int position) {
        UserServiceItem item = getItem(position);

        if (item != null) {
            // Caps are turned off so the header text appears exactly as set by setTitleManually.
            holder.txtPrimary.setAllCaps(false);
            holder.txtPrimary.setText(item.getTitle());
        }
    }

    void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        mOnItemClickedListener = onItemClickedListener;
    }

    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView imgService;
        TextView txtTitle;
        TextView txtSubTitle;
        ContentLoadingProgressBar progressSignIn;
        ContentLoadingProgressBar progressSync;
        SwitchCompat switchCompat;

        /**
         * The view ids are looked up once per holder, so each bind reuses the same references.
         */
        ViewHolderItem(View root) {
            super(root);
            itemLayout = root.findViewById(R.id.accounts_list_item_layout);
            imgService = root.findViewById(R.id.accounts_list_item_img_service);
            txtTitle = root.findViewById(R.id.accounts_list_item_txt_title);
            txtSubTitle = root.findViewById(R.id.accounts_list_item_txt_subtitle);
            progressSignIn = root.findViewById(R.id.accounts_list_item_progressbar_sign_in);
            progressSync = root.findViewById(R.id.accounts_list_item_progressbar_sync);
            switchCompat = root.findViewById(R.id.accounts_list_item_switch);
        }
    }

    private static class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView txtPrimary;

        ViewHolderHeader(View root) {
            super(root);
            txtPrimary = root.findViewById(R.id.accounts_list_item_header_txt_primary);
        }
    }

    interface OnItemClickedListener {
        void onItemClicked(UserServiceItem item);
    }
}
