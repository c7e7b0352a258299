/*
 * Feeds a sticky-header recycler list of calendar sharing entries (AclUser), grouped under headers
 * whose id is the entry's AclRole ordinal. Callers replace the contents with setAclRuleList, which
 * sorts by COMPARATOR, or with setAclRuleListWithoutSorting, and drop entries with removeUser.
 * Each of these paths stores the array in mAclUsers and hands the same array to setItems. While a
 * calendar API call runs, setAclUserStatusPending flags one entry so its row shows a progress bar
 * instead of buttons, and removeAclUsersPendingStatus clears every flag; both refresh the whole
 * list. Row and header holders read mAclUsers by position, so it must always match what setItems
 * received.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.welmerel.bizcal.data.api.acl.AclRole;
import com.welmerel.bizcal.data.api.acl.AclUser;
import com.welmerel.bizcal.ui.anonymous.AnonUtil;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.CircularTextView;
import com.welmerel.bizcal.view.IconImageButton;
import com.bumptech.glide.Glide;
import com.google.api.services.calendar.model.AclRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CalendarShareDialogListAdapter extends StickyHeadersRecyclerViewAdapter {

    /**
     * Current entries in display order. Row binding and getHeaderId index it directly, so every
     * assignment to it is paired with setItems on the same array.
     */
    private AclUser[] mAclUsers;

    /**
     * Orders entries with owners first, then calendar accounts, then by ascending AclRole ordinal,
     * then by name. The role step applies only when both roles are non-null; otherwise the
     * comparison falls through to the name. Example: two non-owner, non-calendar-account users
     * with role ordinals 1 and 3 return -1, so ordinal 1 sorts first. With equal ordinals the
     * names decide, and a null name on either side yields 0.
     */
    private static final Comparator COMPARATOR = (Comparator<AclUser>) (lhs, rhs) -> {
        if (lhs.isOwner() && !rhs.isOwner()) {
            return -1;
        } else if (!lhs.isOwner() && rhs.isOwner()) {
            return 1;
        } else if (lhs.isCalendarAccount() && !rhs.isCalendarAccount()) {
            return -1;
        } else if (!lhs.isCalendarAccount() && rhs.isCalendarAccount()) {
            return 1;
        } else if (lhs.getAclRole() != null
                && rhs.getAclRole() != null
                && lhs.getAclRole().ordinal() < rhs.getAclRole().ordinal()) {
            return -1;
        } else if (lhs.getAclRole() != null
                && rhs.getAclRole() != null
                && lhs.getAclRole().ordinal() > rhs.getAclRole().ordinal()) {
            return 1;
        } else {
            if (lhs.getName() != null && rhs.getName() != null) {
                return lhs.getName().compareTo(rhs.getName());
            }

            return 0;
        }
    };

    private final LayoutInflater mInflater;
    /**
     * Chooses between the small and the regular row layout in getItemViewHolderInstances.
     */
    private final boolean mUseSmallLayout;
    private final Activity mActivity;
    /**
     * Either listener may be null, in which case rows hide the matching button.
     */
    private final OnEditClickedListener mOnEditClickedListener;
    private final OnRemoveClickedListener mOnRemoveClickedListener;

    CalendarShareDialogListAdapter(Activity activity, boolean useSmallLayout, OnEditClickedListener onEditClickedListener, OnRemoveClickedListener onRemoveClickedListener) {
        super(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);

        mUseSmallLayout = useSmallLayout;
        mOnEditClickedListener = onEditClickedListener;
        mOnRemoveClickedListener = onRemoveClickedListener;
    }

    @Override
    public BindableViewHolder getHeaderViewHolderInstance(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(mInflater.inflate(R.layout.dialog_calendarshare_item_header, parent, false));
    }

    @Override
    public BindableViewHolder[] getItemViewHolderInstances(ViewGroup parent, int viewType) {
        return new BindableViewHolder[]{
                new ItemViewHolder(mInflater.inflate(mUseSmallLayout ? R.layout.dialog_calendarshare_item_small : R.layout.dialog_calendarshare_item, parent, false))
        };
    }

    AclUser[] getAclUsers() {
        return mAclUsers;
    }

    /**
     * Sorts the caller's array in place before storing it, so the caller sees the new order too. A
     * null or empty array skips the sort and is stored and passed on as given.
     */
    void setAclRuleList(AclUser[] aclRuleList) {
        if (aclRuleList != null && aclRuleList.length > 0) {
            Arrays.sort(aclRuleList, COMPARATOR);
        }

        mAclUsers = aclRuleList;
        setItems(aclRuleList, true);
    }

    /**
     * Keeps the list's order exactly as given. Every element must be an AclUser for the copy into
     * an AclUser array to succeed.
     */
    void setAclRuleListWithoutSorting(List list) {
        mAclUsers = (AclUser[]) list.toArray(new AclUser[0]);
        setItems(mAclUsers, true);
    }

    /**
     * Groups rows by role: the header id is the AclRole ordinal of the entry at position. It is -1
     * when there are no entries, when the position is past the end, or when the entry has no role.
     * Example: an entry whose role is AclRole.WRITER gets WRITER.ordinal().
     */
    @Override
    public long getHeaderId(int position) {
        if (mAclUsers != null && position < mAclUsers.length &&
                (mAclUsers[position]).getAclRole() != null) {
            return (mAclUsers[position]).getAclRole().ordinal();
        }
        return -1;
    }

    /**
     * Marks only the first entry whose ACL rule id equals aclRuleId, so that row swaps its buttons
     * for a progress bar. The full refresh runs even when nothing matched.
     */
    void setAclUserStatusPending(String aclRuleId) {
        if (mAclUsers != null && mAclUsers.length > 0) {
            for (AclUser aclUser: mAclUsers) {
                if (aclUser.getAclRuleId().equals(aclRuleId)) {
                    aclUser.setUserStateIsPendingDueToCalendarApiCall(true);
                    break;
                }
            }
        }
        notifyChangedAndRefreshFull();
    }

    /**
     * Clears the pending flag on every entry and then refreshes, so each eligible row shows its
     * buttons again.
     */
    void removeAclUsersPendingStatus() {
        if (mAclUsers != null && mAclUsers.length > 0) {
            for (AclUser aclUser: mAclUsers) {
                aclUser.setUserStateIsPendingDueToCalendarApiCall(false);
            }
        }
        notifyChangedAndRefreshFull();
    }

    interface OnEditClickedListener {
        void onEditClicked(View view, AclUser aclUser);
    }

    interface OnRemoveClickedListener {
        void onRemoveClicked(AclUser aclUser);
    }

    /**
     * Rebuilds the list without any entry whose email equals the rule's scope value. Matching is
     * exact, and all matches are dropped, not just the first. When there are no current entries,
     * the result is an empty array rather than null.
     */
    void removeUser(AclRule aclRule) {
        List<AclUser> listOfUsers = new ArrayList<>();

        if (mAclUsers != null && mAclUsers.length > 0) {
            for (AclUser aclUser : mAclUsers) {
                if (!aclUser.getEmail().equals(aclRule.getScope().getValue())) {
                    listOfUsers.add(aclUser);
                }
            }
        }

        mAclUsers = listOfUsers.toArray(new AclUser[0]);
        setItems(mAclUsers, true);
    }

    /**
     * Rows use a single view type, which is why getItemViewHolderInstances returns a one-element
     * array.
     */
    @Override
    public int getNumberOfDifferentItemViewTypes(int position) {
        return 1;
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
         * Reads the entry from mAclUsers by position rather than from item. Holders are recycled,
         * so every branch explicitly sets the visibility of the buttons, progress bar, secondary
         * line and avatar views; otherwise state from a previously bound row would leak through.
         */
        @Override
        public void bind(Context context, Object item, int position) {
            AclUser aclUser = mAclUsers[position];

            primary.setText(aclUser.getName());

            // The email appears as a second line only when it is present and differs from the
            // name. For example, a user whose name is their email shows a single line.
            String secondaryText =
                    (aclUser.getEmail() != null && !aclUser.getEmail().equals(aclUser.getName()))
                            ? aclUser.getEmail() : "";

            // Owner and calendar-account rows get no edit, remove or progress controls. This check
            // runs before the pending check, so such rows never show progress.
            if (aclUser.isOwner() || aclUser.isCalendarAccount()) {
                btnEdit.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
            else if (aclUser.isUserStateIsPendingDueToCalendarApiCall()) {
                btnEdit.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {

                if (mOnEditClickedListener != null) {
                    btnEdit.setVisibility(View.VISIBLE);
                    Util.setTooltipText(btnEdit, mActivity.getString(R.string.change_sharing_status_of,
                            aclUser.getName()));
                    btnEdit.setOnClickListener((v) -> mOnEditClickedListener.onEditClicked(btnEdit, aclUser));
                } else {
                    btnEdit.setVisibility(View.GONE);
                }

                if (mOnRemoveClickedListener != null) {
                    btnRemove.setVisibility(View.VISIBLE);

                    // Entries without a role get a generic remove tooltip instead of the unshare
                    // wording.
                    if (aclUser.getAclRole() != null) {
                        Util.setTooltipText(btnRemove, mActivity.getString(R.string.unshare_calendar_with,
                                aclUser.getName()));
                    } else {
                        Util.setTooltipText(btnRemove, mActivity.getString(R.string.attachment_card_content_description_remove));
                    }
                    btnRemove.setOnClickListener((v) -> mOnRemoveClickedListener.onRemoveClicked(aclUser));
                } else {
                    btnRemove.setVisibility(View.GONE);
                }

                progress.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(secondaryText)) {
                secondary.setVisibility(View.VISIBLE);
                // Html.fromHtml treats the text as markup, so characters such as < and & are
                // interpreted rather than shown literally.
                secondary.setText(Html.fromHtml(secondaryText));
            } else {
                secondary.setVisibility(View.GONE);
            }

            // When a photo URI exists, Glide loads it into the image view and uses the themed
            // anonymous drawable as both placeholder and fallback. Otherwise the circle shows the
            // name's first character on a color derived from the name, with a text color computed
            // from that fill.
            if (aclUser.getPhotoThumbnailUri() != null) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                Drawable placeholder = AnonUtil.loadThemedAnonymousDrawable(context, true);
                Glide.with(context)
                        .load(aclUser.getPhotoThumbnailUri())
                        .placeholder(placeholder)
                        .fallback(placeholder)
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(aclUser.getName().charAt(0)));
                textView.setSolidColor(ColorUtil.convertRandomStringToHexColor(aclUser.getName()));
                textView.calculateTextColorFromSolidColor();
            }
        }
    }

    private class HeaderViewHolder extends BindableViewHolder {
        private final TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.calendar_share_header_text);
        }

        /**
         * Maps the header id back to a role label, showing OWNER with the manager string. An id of
         * -1, or one matching none of the listed roles, leaves the text unchanged.
         */
        @Override
        public void bind(Context context, Object item, int position) {
            long headerId = getHeaderId(position);
            if (headerId != -1) {
                if (headerId == AclRole.OWNER.ordinal()) {
                    textView.setText(R.string.manager);
                } else if (headerId == AclRole.WRITER.ordinal()) {
                    textView.setText(R.string.writer);
                } else if (headerId == AclRole.READER.ordinal()) {
                    textView.setText(R.string.reader);
                } else if (headerId == AclRole.FREE_BUSY_READER.ordinal()) {
                    textView.setText(R.string.viewer);
                } else if (headerId == AclRole.NONE.ordinal()) {
                    textView.setText(R.string.acl_none);
                }
            }
        }
    }
}
