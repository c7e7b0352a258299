/*
 * Feeds a sticky-header recycler list of calendar permissions from the graph API model, grouped
 * under headers whose id comes from CalendarPermission.Companion.getOrdinalFromRole.
 * setCalendarPermissions sorts by role with CalendarPermissionComparator, while the other setters
 * keep the given order or append to the current array. All of them store into mCalendarPermissions
 * before calling setItems. Pending state is kept separately as a list of email addresses: rows
 * whose address is in that list show a progress bar instead of buttons until
 * removeAllCalendarPermissionPending clears it. Row and header holders index mCalendarPermissions
 * by position.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerel.androidextensions.stickyrecyclerview.BindableViewHolder;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersRecyclerViewAdapter;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.CircularTextView;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.graphapi.calendar.model.CalendarPermission;
import com.welmerel.graphapi.calendar.model.CalendarPermission.CalendarPermissionRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class MsCalendarShareDialogListAdapter extends StickyHeadersRecyclerViewAdapter {

    /**
     * Current permissions in display order. Row binding and getHeaderId index it directly, so it
     * must match the array given to setItems.
     */
    private CalendarPermission[] mCalendarPermissions;

    private final LayoutInflater mInflater;
    private final boolean mUseSmallLayout;
    private final Activity mActivity;
    private final OnEditClickedListener mOnEditClickListener;
    private final OnRemoveClickedListener mOnRemoveClickListener;
    /**
     * Email addresses of permissions marked pending. Duplicates are allowed, and entries are only
     * ever removed all at once by removeAllCalendarPermissionPending.
     */
    private final ArrayList mCalendarPermissionsPending;

    public MsCalendarShareDialogListAdapter(final Activity activity, boolean useSmallLayout, final OnEditClickedListener onEditClickListener, final OnRemoveClickedListener onRemoveClickListener) {
        super(activity);

        mActivity = activity;
        mUseSmallLayout = useSmallLayout;
        mOnEditClickListener = onEditClickListener;
        mOnRemoveClickListener = onRemoveClickListener;
        mInflater = LayoutInflater.from(activity);
        mCalendarPermissionsPending = new ArrayList();
    }

    /**
     * The header id is the ordinal derived from the permission's role string. It is -1 when there
     * are no permissions, when the position is out of range, or when the entry or its role is
     * null.
     */
    @Override
    public long getHeaderId(int position) {
        if (mCalendarPermissions != null && position < mCalendarPermissions.length &&
                (mCalendarPermissions[position]) != null) {
            String calendarPermissionRole = mCalendarPermissions[position].getRole();
            if (calendarPermissionRole != null) {
                return CalendarPermission.Companion.getOrdinalFromRole(calendarPermissionRole);
            }
        }
        return -1;
    }

    @Override
    public BindableViewHolder getHeaderViewHolderInstance(ViewGroup parent, int viewType) {
        return new MsCalendarShareDialogListAdapter.HeaderViewHolder(mInflater.inflate(R.layout.dialog_calendarshare_item_header, parent, false));
    }

    @Override
    public BindableViewHolder[] getItemViewHolderInstances(ViewGroup parent, int viewType) {
        return new BindableViewHolder[]{
                new MsCalendarShareDialogListAdapter.ItemViewHolder(mInflater.inflate(mUseSmallLayout ? R.layout.dialog_calendarshare_item_small : R.layout.dialog_calendarshare_item, parent, false))
        };
    }

    /**
     * Marks one address as pending and refreshes the whole list, so that address's row shows its
     * progress bar.
     */
    void addCalendarPermissionPendingAddress(String mailAddress) {
        mCalendarPermissionsPending.add(mailAddress);
        notifyChangedAndRefreshFull();
    }

    /**
     * Each element must be a CalendarPermission with a non-null email address. The address is
     * recorded rather than the object, because bind looks rows up by address.
     */
    void addCalendarPermissionPendingAddresses(List calendarPermissions) {
        for (Object calendarPermission : calendarPermissions) {
            mCalendarPermissionsPending.add(((CalendarPermission) calendarPermission).getEmailAddress().getAddress());
        }
        notifyChangedAndRefreshFull();
    }

    void removeAllCalendarPermissionPending() {
        mCalendarPermissionsPending.clear();
        notifyChangedAndRefreshFull();
    }

    public void setCalendarPermissions(CalendarPermission[] calendarPermissions) {
        // Sorts the caller's array in place, so the caller sees the new order. A null or empty
        // array skips the sort and is stored as given.
        if (calendarPermissions != null && calendarPermissions.length > 0) {
            Arrays.sort(calendarPermissions, new CalendarPermissionComparator());
        }
        mCalendarPermissions = calendarPermissions;
        setItems(calendarPermissions, true);
    }

    void setCalendarPermissionListWithoutSorting(List list) {
        mCalendarPermissions = (CalendarPermission[]) list.toArray(new CalendarPermission[0]);
        setItems(mCalendarPermissions, true);
    }

    /**
     * Appends the list's permissions after the current ones without resorting.
     * mCalendarPermissions must already be set, because Arrays.stream throws on a null array.
     * Example: 3 current entries plus a 2-element list give a 5-element array, with the new
     * entries at positions 3 and 4.
     */
    void addCalendarPermissionListWithoutSorting(List list) {
        mCalendarPermissions = (CalendarPermission[]) Stream
                .concat(Arrays.stream(mCalendarPermissions), list.stream())
                .toArray(CalendarPermission[]::new);
        setItems(mCalendarPermissions, true);
        notifyChangedAndRefreshFull();
    }

    public CalendarPermission[] getCalendarPermissions() {
        return mCalendarPermissions;
    }

    @Override
    public int getNumberOfDifferentItemViewTypes(int position) {
        return 1;
    }

    interface OnEditClickedListener {
        void onEditClicked(View view, CalendarPermission aclUser);
    }

    interface OnRemoveClickedListener {
        void onRemoveClicked(CalendarPermission aclUser);
    }

    /**
     * Ranks permissions by role: manager 1, write 2, read 3, free/busy read 4, limited read 5. The
     * role is lower-cased before the lookup, and a null or unlisted role ranks as
     * Integer.MAX_VALUE, after all listed ones. Example: write against read compares 2 with 3 and
     * returns a negative value, so write sorts first. Two unlisted roles compare as equal.
     */
    public static class CalendarPermissionComparator implements Comparator{
        private final Map roleOrder = new HashMap();

        public CalendarPermissionComparator() {
            roleOrder.put(CalendarPermissionRole.MANAGER.getValue(), 1);
            roleOrder.put(CalendarPermissionRole.WRITE.getValue(), 2);
            roleOrder.put(CalendarPermissionRole.READ.getValue(), 3);
            roleOrder.put(CalendarPermissionRole.FREE_BUSY_READ.getValue(), 4);
            roleOrder.put(CalendarPermissionRole.LIMITED_READ.getValue(), 5);
        }

        /**
         * Raw Comparator entry point used by Arrays.sort. It casts and delegates, so an element
         * that is not a CalendarPermission throws ClassCastException.
         */
        public int compare(Object o1, Object o2) {
            return compare((CalendarPermission) o1, (CalendarPermission) o2);
        }

        public int compare(CalendarPermission o1, CalendarPermission o2) {
            String role1 = o1.getRole();
            String role2 = o2.getRole();
            if (role1 != null) {
                role1 = role1.toLowerCase();
            }
            if (role2 != null) {
                role2 = role2.toLowerCase();
            }
            return Integer.compare((int) this.roleOrder.getOrDefault(role1, Integer.MAX_VALUE), (int) this.roleOrder.getOrDefault(role2, Integer.MAX_VALUE));
        }
    }

    private class ItemViewHolder extends BindableViewHolder {
        private final ImageView imageView;
        private final CircularTextView textView;
        private final TextView primary;
        private final TextView secondary;
        private final ProgressBar progress;
        private final IconImageButton btnEdit;
        private final IconImageButton btnRemove;

        ItemViewHolder(final View view) {
            super(view);
            imageView = view.findViewById(R.id.calendarshare_item_icon);
            textView = view.findViewById(R.id.calendarshare_item_icon_text);
            primary = view.findViewById(R.id.calendarshare_item_primary);
            secondary = view.findViewById(R.id.calendarshare_item_secondary);
            progress = view.findViewById(R.id.calendarshare_item_progressbar);
            btnEdit = view.findViewById(R.id.calendarshare_item_btn_edit);
            btnRemove = view.findViewById(R.id.calendarshare_item_btn_remove);
        }

        /**
         * Reads the permission from mCalendarPermissions by position rather than from item. It
         * expects the email address and its name to be non-null, since the name is compared and
         * its first character is taken.
         */
        @Override
        public void bind(Context context, Object item, int position) {
            CalendarPermission calendarPermission = mCalendarPermissions[position];

            String calendarPermissionName = calendarPermission.getEmailAddress().getName();
            String calendarPermissionAddress = calendarPermission.getEmailAddress().getAddress();

            primary.setText(calendarPermissionName);

            // The address appears as a second line only when it is present and differs from the
            // display name.
            String secondaryText =
                    (calendarPermissionAddress != null && !calendarPermissionAddress.equals(calendarPermissionName))
                            ? calendarPermissionAddress : "";

            String calendarPermissionRole = calendarPermission.getRole();
            // Manager roles and the entry named "My Organization" get no edit, remove or progress
            // controls. The role test is an exact match on the role value, without the
            // lower-casing the comparator applies.
            if (CalendarPermissionRole.MANAGER.getValue().equals(calendarPermissionRole) ||
                    calendarPermissionName.equals("My Organization")) {
                btnEdit.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
            else {
                // Pending rows are matched by email address, the same key the add methods store.
                if (mCalendarPermissionsPending.contains(calendarPermission.getEmailAddress().getAddress())) {
                    btnEdit.setVisibility(View.GONE);
                    btnRemove.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                } else {

                    if (mOnEditClickListener != null) {
                        btnEdit.setVisibility(View.VISIBLE);
                        Util.setTooltipText(btnEdit, mActivity.getString(R.string.change_sharing_status_of,
                                calendarPermissionName));
                        btnEdit.setOnClickListener((v) -> mOnEditClickListener.onEditClicked(btnEdit, calendarPermission));
                    } else {
                        btnEdit.setVisibility(View.GONE);
                    }

                    if (mOnRemoveClickListener != null) {
                        btnRemove.setVisibility(View.VISIBLE);
                        Util.setTooltipText(btnRemove, mActivity.getString(R.string.unshare_calendar_with,
                                calendarPermissionName));
                        btnRemove.setOnClickListener((v) -> mOnRemoveClickListener.onRemoveClicked(calendarPermission));
                    } else {
                        btnRemove.setVisibility(View.GONE);
                    }

                    progress.setVisibility(View.GONE);
                }
            }

            // Html.fromHtml treats the address as markup, so characters such as < and & are
            // interpreted rather than shown literally.
            if (!TextUtils.isEmpty(secondaryText)) {
                secondary.setVisibility(View.VISIBLE);
                secondary.setText(Html.fromHtml(secondaryText));
            } else {
                secondary.setVisibility(View.GONE);
            }

            // No photo is loaded here. The avatar is always the name's first character on a color
            // derived from the name, with the text color computed from that fill.
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(calendarPermissionName.charAt(0)));
            textView.setSolidColor(ColorUtil.convertRandomStringToHexColor(calendarPermissionName));
            textView.calculateTextColorFromSolidColor();
        }
    }

    private class HeaderViewHolder extends BindableViewHolder {
        private final TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.calendar_share_header_text);
        }

        /**
         * Compares the header id with CalendarPermissionRole ordinals to pick a label. An id of
         * -1, or one matching none of the five roles, leaves the text unchanged.
         */
        @Override
        public void bind(Context context, Object item, int position) {
            long headerId = getHeaderId(position);
            if (headerId != -1) {
                if (headerId == CalendarPermissionRole.MANAGER.ordinal()) {
                    textView.setText(R.string.manager);
                } else if (headerId == CalendarPermissionRole.WRITE.ordinal()) {
                    textView.setText(R.string.writer);
                } else if (headerId == CalendarPermissionRole.READ.ordinal()) {
                    textView.setText(R.string.reader);
                } else if (headerId == CalendarPermissionRole.FREE_BUSY_READ.ordinal()) {
                    textView.setText(R.string.ms_share_calendar_permission_role_free_busy_read);
                } else if (headerId == CalendarPermissionRole.LIMITED_READ.ordinal()) {
                    textView.setText(R.string.ms_share_calendar_permission_role_limited_read);
                }
            }
        }
    }
}
