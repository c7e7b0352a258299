/*
 * Fills a single-choice popup with a title and a subtitle on each row and a radio button that
 * marks the current access role. Each of the two static helpers builds the texts, marks the
 * checked row, and sizes the popup to its widest row with measureContentWidth. It then shows a
 * modal ListPopupWindow whose click handler dismisses the popup before passing the click on to the
 * caller. setTexts must run before measureContentWidth, because the width is measured from the
 * rows getView builds. getView reads subtitles by the same position as titles, so the two lists
 * must be the same length.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.ListPopupWindow;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.acl.AclRole;
import com.welmerel.bizcal.util.MicrosoftUtil;
import com.welmerel.graphapi.calendar.model.CalendarPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PopupMenuTwoLinesAdapter extends BaseAdapter {
    /**
     * -1 checks no row; it is also what indexOf returns for a role that is not in the list.
     */
    private int mCheckedItem = -1;
    private final LayoutInflater mInflater;
    private final boolean mSingleChoiceEnabled;
    private List mSubTitles;
    private List mTitles;

    static void showAccessPermissionPopupMenu(Context context, View anchor, AclRole checkedAclRole, final AdapterView.OnItemClickListener onItemClickListener) {
        List<String> titles = new ArrayList();
        titles.add(context.getString(R.string.manager));
        titles.add(context.getString(R.string.writer));
        titles.add(context.getString(R.string.reader));
        titles.add(context.getString(R.string.viewer));
        List<String> subtitles = new ArrayList();
        subtitles.add(context.getString(R.string.acl_owner_short));
        subtitles.add(context.getString(R.string.acl_writer_short));
        subtitles.add(context.getString(R.string.acl_reader_short));
        subtitles.add(context.getString(R.string.acl_freebusy_short));
        final PopupMenuTwoLinesAdapter popupMenuAdapter = new PopupMenuTwoLinesAdapter(context, true);
        popupMenuAdapter.setTexts(titles, subtitles);
        // The enum ordinal is used as the row index, so this relies on the enum's declaration
        // order matching the four rows added above.
        popupMenuAdapter.setItemChecked(checkedAclRole.ordinal());
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setContentWidth(popupMenuAdapter.measureContentWidth());
        popup.setAdapter(popupMenuAdapter);
        popup.setOnItemClickListener(onItemClickListener);
        // This handler dismisses the popup first and then forwards the click, with its position,
        // to the caller's listener.
        popup.setOnItemClickListener((adapterView, view, position, id) -> {
            popup.dismiss();
            onItemClickListener.onItemClick(adapterView, view, position, id);
        });
        popup.show();
    }

    static void showAccessPermissionMsPopupMenu(Context context, View anchor, CalendarPermission checkedPermission, final AdapterView.OnItemClickListener onItemClickListener) {
        // A permission without allowed roles fails here with a NullPointerException before any
        // popup is built.
        List allowedRoles = checkedPermission.getAllowedRoles();
        Objects.requireNonNull(allowedRoles);
        List<String> titles = MicrosoftUtil.getPossibleRoleTitles(context, allowedRoles);
        List<String> subtitles = MicrosoftUtil.getPossibleRoleSubtitles(context, allowedRoles);
        final PopupMenuTwoLinesAdapter popupMenuAdapter = new PopupMenuTwoLinesAdapter(context, true);
        popupMenuAdapter.setTexts(titles, subtitles);
        // The checked row is the current role's position in the ordered allowed roles; a role
        // missing from that list gives -1, so no radio button is checked.
        popupMenuAdapter.setItemChecked(MicrosoftUtil.getAllowedRolesOrdered(allowedRoles).indexOf(checkedPermission.getRole()));
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setContentWidth(popupMenuAdapter.measureContentWidth());
        popup.setAdapter(popupMenuAdapter);
        popup.setOnItemClickListener(onItemClickListener);
        popup.setOnItemClickListener((adapterView, view, position, id) -> {
            popup.dismiss();
            onItemClickListener.onItemClick(adapterView, view, position, id);
        });
        popup.show();
    }

    private PopupMenuTwoLinesAdapter(Context context, boolean singleChoiceEnabled) {
        this.mInflater = LayoutInflater.from(context);
        this.mSingleChoiceEnabled = singleChoiceEnabled;
    }

    private void setTexts(List titles, List subtitles) {
        this.mTitles = titles;
        this.mSubTitles = subtitles;
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, so the radio buttons show the new
     * choice.
     */
    private void setItemChecked(int position) {
        this.mCheckedItem = position;
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        if (this.mTitles != null) {
            return this.mTitles.size();
        }
        return 0;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        if (this.mTitles == null || this.mTitles.size() <= position) {
            return null;
        }
        return this.mTitles.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        if (this.mTitles == null || this.mTitles.size() <= position) {
            return 0L;
        }
        // The row id is the hash of the title, so two rows with the same title get the same id.
        return ((String) this.mTitles.get(position)).hashCode();
    }

    @Override // android.widget.Adapter
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its children cached in a ViewHolder tag; a recycled
        // row reuses the cached views.
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = this.mInflater.inflate(R.layout.popupmenu_twolines_layout, parent, false);
            viewHolder.title = (TextView) contentView.findViewById(R.id.popup_menu_title);
            viewHolder.subTitle = (TextView) contentView.findViewById(R.id.popup_menu_subtitle);
            viewHolder.radioButton = (AppCompatRadioButton) contentView.findViewById(R.id.popup_menu_radiobutton);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        viewHolder.title.setText((CharSequence) this.mTitles.get(position));
        // Null subtitles hide the second line, so the rows fall back to a single line.
        if (this.mSubTitles != null) {
            viewHolder.subTitle.setVisibility(View.VISIBLE);
            viewHolder.subTitle.setText((CharSequence) this.mSubTitles.get(position));
        } else {
            viewHolder.subTitle.setVisibility(View.GONE);
        }
        if (this.mSingleChoiceEnabled) {
            // The checked state is set on every bind, because a recycled row would otherwise keep
            // the state of the row it last showed.
            viewHolder.radioButton.setChecked(position == this.mCheckedItem);
            viewHolder.radioButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.radioButton.setVisibility(View.GONE);
        }
        return contentView;
    }

    private static class ViewHolder {
        private AppCompatRadioButton radioButton;
        private TextView subTitle;
        private TextView title;
    }

    /**
     * Measures each row with no size limits and returns the widest; for rows measuring 120, 180
     * and 150 pixels it returns 180. One row view is reused while the view type stays the same.
     */
    private int measureContentWidth() {
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        ListAdapter adapter = this;
        // MeasureSpec.UNSPECIFIED lets each row take its natural size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            int positionType = adapter.getItemViewType(i);
            // A new view type drops the reused view, so getView inflates a fresh row of the right
            // layout.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }
}
