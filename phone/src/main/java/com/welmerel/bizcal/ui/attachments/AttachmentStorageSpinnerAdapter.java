/*
 * Supplies the rows of a spinner that lists cloud-storage accounts (User objects) for attaching
 * files: both the closed selected view and the drop-down rows. The constructor does three things:
 * it copies the given users, maps the incoming mode to a row style, and derives a translucent
 * subtitle colour. It then scans the item's attachments to pick at most one storage service that
 * further attachments must match. isItemSelectable and the drop-down dimming both compare each
 * user's service with that service. StorageSpinnerItemSelectedListener relies on isItemSelectable
 * before accepting a pick.
 */
package com.welmerel.bizcal.ui.attachments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.attachments.DrawableThumbnailUtil;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

import java.util.ArrayList;
import java.util.List;

public class AttachmentStorageSpinnerAdapter implements SpinnerAdapter {
    private final Activity mActivity;
    /**
     * Stays null when there is no item or no attachment from a recognised service, which leaves
     * every user selectable.
     */
    private UserService mValidService;
    private final BaseItem mBaseItem;
    /**
     * mMode is 0 for incoming modes 0 and 1, 1 for mode 2 and 20 for anything else; getView styles
     * 0 and 1 alike and enlarges the subtitle only for 20.
     */
    private final int mToolbarContentColor, mToolbarContentColorSubText, mMode;
    /**
     * Filled by copying the constructor's items, so later changes to the caller's list do not
     * reach the adapter; elements are cast to User when read.
     */
    private List mUsers = new ArrayList<User>();
    private final boolean mRightToLeftLayout;


    public AttachmentStorageSpinnerAdapter(final Activity act, final List items, final int mode, final int toolbar_content_color, final BaseItem baseItem) {
        mActivity = act;

        mUsers.addAll(items);
        mBaseItem = baseItem;
        if (mode == 0 || mode == 1) {
            mMode = 0;
        } else if (mode == 2) {
            mMode = 1;
        } else {
            mMode = 20;
        }
        mToolbarContentColor = toolbar_content_color;
        // Keeps the toolbar colour's RGB with alpha fixed at 180 of 255; for opaque white
        // 0xFFFFFFFF this gives 0xB4FFFFFF, used for the e-mail subtitle.
        mToolbarContentColorSubText = Color.argb(180, Color.red(mToolbarContentColor), Color.green(mToolbarContentColor), Color.blue(mToolbarContentColor));
        // Read once here; when true every row forces right-to-left text on both labels.
        mRightToLeftLayout = act.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // Must run after mBaseItem is assigned, since it reads the item's attachments.
        setValidUserService();
    }

    // Restricts selection to the storage service of the item's first recognised cloud attachment
    private void setValidUserService() {
        if (mBaseItem != null) {
            ArrayList<Attachment> attachments;

            // Any item that is not an Event is cast to Task.
            if (mBaseItem instanceof Event) {
                attachments = ((Event) mBaseItem).getAttachments(mActivity);
            } else {
                attachments = ((Task) mBaseItem).getAttachments(mActivity);
            }

            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    switch (attachment.getCloudStorage()) {
                        case "Google Drive":
                            mValidService = UserService.GOOGLE_DRIVE;
                            return;
                        case "Dropbox":
                            mValidService = UserService.DROPBOX_FULL;
                            return;
                        // Both One Drive names map to one service, so consumer and business
                        // attachments restrict the spinner to the same users.
                        case "One Drive Consumer":
                        case "One Drive Business":
                            mValidService = UserService.MICROSOFT_ONE_DRIVE;
                            return;
                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * Returns null when there is no item or no recognised attachment.
     */
    public UserService getValidUserStorage() {
        return mValidService;
    }


    /**
     * True for an out-of-range position, when no service is required, or when the user's service
     * cannot be determined; otherwise true only if the user's service equals mValidService.
     * Example: with Google Drive required, a Dropbox user returns false.
     */
    boolean isItemSelectable(int position) {
        User user = getItem(position);
        if (user != null) {
            if (mValidService == null) {
                return true;
            }
            UserService service = AttachmentUserUtil.getAttachmentUserServiceFromUser(user);
            if (service != null) {
                return (service.equals(mValidService));
            }
        }
        return true;
    }


    /**
     * Builds the closed spinner's view for the selected user, reusing the ViewHolder from
     * convertView's tag when a view is recycled.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder row;
        Drawable icon = null;

        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            final View customView = inflater.inflate(R.layout.activity_attachment_service_spinner_row, parent, false);

            row = new ViewHolder();
            row.serviceIcon = customView.findViewById(R.id.service_spinner_row_service_icon);
            row.serviceTextContainer = customView.findViewById(R.id.service_spinner_row_text_container);
            row.serviceTitle = customView.findViewById(R.id.service_spinner_row_service_title);
            row.serviceSubtitle = customView.findViewById(R.id.service_spinner_row_service_subtitle);

            convertView = customView;
            // The holder is stored as the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(row);
        } else {
            row = (ViewHolder) convertView.getTag();
        }
        if (mRightToLeftLayout) {
            row.serviceTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
            row.serviceSubtitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // Indexes the list directly, so getItem's range check does not apply here.
        User user = (User) mUsers.get(position);

        // Modes 0 and 1 tint the icon with the toolbar content colour and shift the text by a
        // tablet-dependent margin; mode 20 keeps the text layout but sets the subtitle to the
        // dialog title size.
        if (mMode == 0 || mMode == 1) {
            row.serviceTitle.setText(AttachmentUserUtil.getDescriptionStorageTitleFromUser(user));
            row.serviceTextContainer.setLayoutParams(getTextContainerViewLayoutParams(row.serviceTextContainer));
            icon = DrawableThumbnailUtil.getServiceIcon(mActivity, getItem(position), mToolbarContentColor);
        } else {
            if (mMode == 20) {
                row.serviceTitle.setText(AttachmentUserUtil.getDescriptionStorageTitleFromUser(user));
                row.serviceSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.attachment_dialog_select_service_title_size));
                icon = DrawableThumbnailUtil.getServiceIcon(mActivity, getItem(position), -2);
            }
        }

        row.serviceIcon.setImageDrawable(icon);

        // Colours and the e-mail subtitle are set on every call so a recycled view never keeps
        // another user's values.
        row.serviceTitle.setTextColor(mToolbarContentColor);
        row.serviceSubtitle.setTextColor(mToolbarContentColorSubText);
        row.serviceSubtitle.setText(((User) mUsers.get(position)).getEmail());

        // On tablets the whole selected view gets a leading padding of spacing_major; on phones
        // the padding is left as the layout defines it.
        if (Util.isTablet(mActivity))
            convertView.setPadding((int) mActivity.getResources().getDimension(R.dimen.spacing_major), 0, 0, 0);

        return convertView;
    }

    /**
     * Changes the margin on the container's existing LayoutParams in place and returns that same
     * object: spacing_minor on tablets, spacing_major otherwise. The params must be
     * LinearLayout.LayoutParams or the cast throws.
     */
    private LinearLayout.LayoutParams getTextContainerViewLayoutParams(LinearLayout view) {
        LinearLayout.LayoutParams textContainerViewLayoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
        if (Util.isTablet(mActivity))
            textContainerViewLayoutParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.spacing_minor), 0, 0, 0);
        else
            textContainerViewLayoutParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.spacing_major), 0, 0, 0);
        return textContainerViewLayoutParams;
    }

    /**
     * Builds one row of the open list. Unlike getView it also looks up the outer container, which
     * gets dimmed, and it renders the add-account entry.
     */
    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder row;

        // Clears the popup list's own padding on each row request so rows reach its edges.
        parent.setPadding(0, 0, 0, 0);

        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            final View customView = inflater.inflate(R.layout.activity_attachment_service_spinner_row, parent, false);

            row = new ViewHolder();
            row.serviceContainer = customView.findViewById(R.id.service_spinner_row_container);
            row.serviceIcon = customView.findViewById(R.id.service_spinner_row_service_icon);
            row.serviceTextContainer = customView.findViewById(R.id.service_spinner_row_text_container);
            row.serviceTitle = customView.findViewById(R.id.service_spinner_row_service_title);
            row.serviceSubtitle = customView.findViewById(R.id.service_spinner_row_service_subtitle);
            convertView = customView;
            convertView.setTag(row);
        } else {
            row = (ViewHolder) convertView.getTag();
        }
        if (mRightToLeftLayout) {
            row.serviceTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
            row.serviceSubtitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        final User user = (User) mUsers.get(position);

        // Dim users whose storage service differs from the one already in use
        if (mValidService == null) {
            // Alpha is set explicitly in every branch because a recycled row may still carry 0.4
            // from another user.
            row.serviceContainer.setAlpha(1);
        } else {
            UserService service = AttachmentUserUtil.getAttachmentUserServiceFromUser(user);
            if (service != null) {
                if (service.equals(mValidService)) {
                    row.serviceContainer.setAlpha(1);
                } else {
                    // Dimming only marks the row; a pick of it is still reported and filtered
                    // afterwards through isItemSelectable.
                    row.serviceContainer.setAlpha((float) 0.4);
                }
            } else {
                row.serviceContainer.setAlpha(1);
            }
        }

        // The add-account entry is a placeholder user shown with a themed add icon and fixed
        // strings instead of a service icon and e-mail.
        if (AttachmentUserUtil.isAddCloudAccountUser(mActivity, user)) {
            int colorAccentResId;
            TypedValue typedValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.iconColor, typedValue, true);
            // Only the resource id is used, so R.attr.iconColor must reference a colour resource;
            // a literal colour leaves the id at 0 and ContextCompat.getColor cannot resolve it.
            colorAccentResId = typedValue.resourceId;

            Drawable drawable = Util.colorizeDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_adduser_24dp), ContextCompat.getColor(mActivity, colorAccentResId));
            row.serviceIcon.setImageDrawable(drawable);
            row.serviceTitle.setText(mActivity.getString(R.string.attachment_add_cloud_account));
            row.serviceSubtitle.setText(mActivity.getString(R.string.attachment_supported_cloud_storage));
        } else {

            row.serviceIcon.setImageDrawable(DrawableThumbnailUtil.getServiceIcon(mActivity, getItem(position), -2));
            row.serviceTitle.setText(AttachmentUserUtil.getDescriptionStorageTitleFromUser(user));
            row.serviceSubtitle.setText(((User) mUsers.get(position)).getEmail());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public User getItem(int position) {
        // Returns null instead of throwing for a negative or too-large position, e.g. position 3
        // on a three-user list.
        return (mUsers != null && mUsers.size() > position && position >= 0) ? (User) mUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when the list changes, in line with hasStableIds
        // returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public int getViewTypeCount() {
        // One row layout serves every position, so getItemViewType returns 0 throughout.
        return 1;
    }

    /**
     * Observers are not stored, so nothing is notified when the list behind getUsers changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Returns the adapter's own list, not a copy, so edits to it change what later getCount and
     * getView calls see.
     */
    public List getUsers() {
        return mUsers;
    }

    /**
     * Caches a row's child views on the row's tag; serviceContainer is looked up only for
     * drop-down rows.
     */
    private static class ViewHolder {
        private TextView serviceTitle;
        private TextView serviceSubtitle;
        private ImageView serviceIcon;
        private LinearLayout serviceContainer;
        private LinearLayout serviceTextContainer;
    }
}
