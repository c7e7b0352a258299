/*
 * Builds every row in code and turns taps into listener calls, with two pieces of shared state:
 * mItems, the rows in display order, and mSelected, the positions chosen in multi choice.
 * onCreateViewHolder makes only an empty vertical container, and onBindViewHolder rebuilds its
 * children on every bind: an optional account header, an optional checkbox, a colour dot, the name
 * and, for templates, the edit and apply buttons. A template's editor result, or a call to
 * deleteTemplate, can replace or remove entries in mItems. Any removal clears mSelected, because
 * its positions would otherwise point at the wrong rows.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of calendars, task lists, birthday types or templates to choose from. A tap on a
 * collection reports it (single choice) or toggles it (multi choice, see getSelectedPositions). A
 * template row reports a tap (onTemplateClicked), has an apply button (onApplyTemplate) and an
 * edit button that opens the template in a TemplateDialogFragment (kept in
 * mTemplateDialogFragment for activity results). Collections of a new account get a header row
 * when showHeaderAsSubHeader is set.
 */
public class CalendarChooseDialogRecyclerViewAdapter extends RecyclerView.Adapter<CalendarChooseDialogRecyclerViewAdapter.RowHolder> {

    public interface CollectionClickedListener {
        void onCollectionClicked(BaseCollection collection);
    }

    public interface TemplateClickedListener {
        void onTemplateClicked(Template template);

        void onApplyTemplate(Template template);
    }

    private final BaseActivity mActivity;
    private final Fragment mFragment;
    private final ArrayList<Object> mItems;
    private final CollectionClickedListener mCollectionClickedListener;
    private final TemplateClickedListener mTemplateClickedListener;
    private final boolean mShowHeaderAsSubHeader;
    private final boolean mMultiSelect;
    /**
     * Holds positions rather than items, so removing an entry from mItems would shift their
     * meaning; each removal path therefore clears the whole list.
     */
    private final ArrayList<Integer> mSelected = new ArrayList<>();

    /** The template editor opened from a row, if any. */
    public TemplateDialogFragment mTemplateDialogFragment;

    public CalendarChooseDialogRecyclerViewAdapter(BaseActivity activity, Fragment fragment, Object[] items,
                                                   CollectionClickedListener collectionClickedListener) {
        this(activity, fragment, items, collectionClickedListener, null, false, false);
    }

    public CalendarChooseDialogRecyclerViewAdapter(BaseActivity activity, Fragment fragment, Object[] items,
                                                   CollectionClickedListener collectionClickedListener,
                                                   TemplateClickedListener templateClickedListener,
                                                   boolean showHeaderAsSubHeader, boolean multiSelect) {
        mActivity = activity;
        mFragment = fragment;
        // Copies into a new ArrayList because Arrays.asList is fixed-size and rows are removed
        // later. A null array gives an empty list, so isEmpty and getItemCount stay usable.
        mItems = new ArrayList<>(items != null ? java.util.Arrays.asList(items) : new ArrayList<>());
        mCollectionClickedListener = collectionClickedListener;
        mTemplateClickedListener = templateClickedListener;
        mShowHeaderAsSubHeader = showHeaderAsSubHeader;
        mMultiSelect = multiSelect;
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /** Selected rows (multi choice), ascending. */
    public ArrayList<Integer> getSelectedPositions() {
        // Sorts a copy because the row click handler appends positions in tap order; for example,
        // taps on rows 4 then 1 are stored as [4, 1] and returned as [1, 4].
        ArrayList<Integer> result = new ArrayList<>(mSelected);
        Collections.sort(result);
        return result;
    }

    /**
     * Replaces the selection and drops null, out-of-range and repeated positions; for example, [2,
     * 2, -1, 9] with five rows keeps only [2]. A null list clears the selection, and the full
     * refresh redraws every checkbox.
     */
    public void setSelectedPositions(ArrayList<Integer> positions) {
        mSelected.clear();
        if (positions != null) {
            for (Integer position : positions) {
                if (position != null && position >= 0 && position < mItems.size() && !mSelected.contains(position)) {
                    mSelected.add(position);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Converts density-independent pixels to whole pixels with rounding; for example, 16 at a
     * density of 2.0 gives 32.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mActivity.getResources().getDisplayMetrics()));
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one view type, and the container stays empty here, because
        // onBindViewHolder adds the content for each item.
        LinearLayout outer = new LinearLayout(mActivity);
        outer.setOrientation(LinearLayout.VERTICAL);
        outer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(outer);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        LinearLayout outer = (LinearLayout) holder.itemView;
        // A recycled holder still holds the previous row's children, so they are removed before
        // the row is rebuilt.
        outer.removeAllViews();
        Object item = mItems.get(position);

        if (mShowHeaderAsSubHeader && item instanceof BaseCollection) {
            String account = ((BaseCollection) item).getAccountName();
            // A header goes above a row whose account name differs from the previous row's; for
            // example, accounts A, A, B give headers above rows 0 and 2. A row with a null account
            // name never gets one.
            String previous = position > 0 && mItems.get(position - 1) instanceof BaseCollection
                    ? ((BaseCollection) mItems.get(position - 1)).getAccountName() : null;
            if (account != null && (position == 0 || !account.equals(previous))) {
                TextView header = new TextView(mActivity);
                header.setText(account);
                header.setTypeface(header.getTypeface(), Typeface.BOLD);
                header.setPadding(dp(16), dp(12), dp(16), dp(4));
                outer.addView(header);
            }
        }

        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(10), dp(8), dp(10));
        outer.addView(row);

        if (mMultiSelect) {
            CheckBox check = new CheckBox(mActivity);
            // The checkbox only mirrors mSelected. Because it is neither clickable nor focusable,
            // a tap on it reaches the row's listener, which does the toggling.
            check.setChecked(mSelected.contains(position));
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
        }

        String name;
        // 0 means no dot is drawn, both for a template without a custom colour and for a
        // collection whose colour is 0.
        int color = 0;
        if (item instanceof Template) {
            name = ((Template) item).getTemplateName();
            if (((Template) item).getCustomColor() != null) {
                color = ((Template) item).getCustomColor();
            }
        } else if (item instanceof BaseCollection) {
            name = ((BaseCollection) item).getName();
            color = ((BaseCollection) item).getColor();
        } else {
            // Other item types show their toString text and get no dot.
            name = String.valueOf(item);
        }
        if (color != 0) {
            View dot = new View(mActivity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            dot.setBackground(circle);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(16), dp(16));
            lp.setMarginEnd(dp(12));
            row.addView(dot, lp);
        }
        TextView text = new TextView(mActivity);
        text.setText(TextUtils.isEmpty(name) ? "" : name);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (item instanceof Template) {
            Template template = (Template) item;
            ImageButton edit = new ImageButton(mActivity);
            edit.setImageResource(R.drawable.ic_format_paint_black_24dp);
            edit.setContentDescription(mActivity.getString(R.string.edit_event));
            edit.setBackground(null);
            // Opens the template in the editor and keeps the returned fragment. In its result, a
            // deletion flag removes the row and clears the selection; otherwise the edited
            // template replaces the row. A cancelled or null result changes nothing.
            edit.setOnClickListener(v -> mTemplateDialogFragment = TemplateDialogFragment.showDialog(mActivity, mFragment,
                    "TAG:template.dialog.fragment.dialog.calendar.choose.recycler", (result, cancelled) -> {
                        if (!cancelled && result != null) {
                            Template edited = result.getParcelable("content_template");
                            // The row is looked up again by reference when the result arrives,
                            // because earlier edits or removals may have moved or replaced it; -1
                            // makes the result be ignored.
                            int index = indexOf(template);
                            if (index >= 0 && result.getBoolean("content_template_deleted", false)) {
                                mItems.remove(index);
                                mSelected.clear();
                                notifyDataSetChanged();
                            } else if (edited != null && index >= 0) {
                                mItems.set(index, edited);
                                notifyItemChanged(index);
                            }
                        }
                    }, template, false, true, true));
            row.addView(edit);
            ImageButton apply = new ImageButton(mActivity);
            apply.setImageResource(R.drawable.ic_add_24dp);
            apply.setContentDescription(template.getTemplateName());
            apply.setBackground(null);
            apply.setOnClickListener(v -> {
                if (mTemplateClickedListener != null) {
                    mTemplateClickedListener.onApplyTemplate(template);
                }
            });
            row.addView(apply);
        }

        row.setOnClickListener(v -> {
            // The position is read at tap time, because the one captured during binding can be
            // stale after removals. A negative value means the holder is no longer bound, so the
            // tap is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos < 0) {
                return;
            }
            Object clicked = mItems.get(pos);
            // A tap on a template row never toggles the selection and goes only to the template
            // listener.
            if (clicked instanceof Template) {
                if (mTemplateClickedListener != null) {
                    mTemplateClickedListener.onTemplateClicked((Template) clicked);
                }
                return;
            }
            if (mMultiSelect) {
                // The cast to Integer makes this remove the value, not the entry at index pos. A
                // false result means the position was not selected, so it is added; this makes
                // each tap a toggle.
                if (!mSelected.remove((Integer) pos)) {
                    mSelected.add(pos);
                }
                notifyItemChanged(pos);
            }
            // In multi choice the collection listener is still called on every tap, whether the
            // tap selects or deselects the row.
            if (mCollectionClickedListener != null && clicked instanceof BaseCollection) {
                mCollectionClickedListener.onCollectionClicked((BaseCollection) clicked);
            }
        });
    }

    /**
     * Matches by reference, not equals, so only the exact object bound to the row is found.
     */
    private int indexOf(Object item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The confirmed delete of a template (the message dialog's positive answer, the template as
     * JSON under "dialog.extra.bundle.template"): removed from storage and from the rows.
     */
    public void deleteTemplate(android.os.Bundle result) {
        // A null result or a missing JSON entry leaves storage and the rows untouched.
        String json = result != null ? result.getString("dialog.extra.bundle.template") : null;
        if (json == null) {
            return;
        }
        Template template = com.welmerel.bizcal.util.Util.getGson().fromJson(json, Template.class);
        new com.welmerel.bizcal.data.ops.TemplatesManager(mActivity).deleteTemplate(template);
        // Walks backwards so that removing an entry does not skip the next one. Every row with the
        // same template id is removed, while a template without an id removes no row even though
        // deleteTemplate has already been called for it.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Object item = mItems.get(i);
            if (item instanceof Template && template.getTemplateId() != null
                    && template.getTemplateId().equals(((Template) item).getTemplateId())) {
                mItems.remove(i);
                mSelected.clear();
            }
        }
        notifyDataSetChanged();
    }
}
