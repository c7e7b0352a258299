/*
 * Backs the assistant's list with a sticky-header adapter that shows suggested templates in an
 * events group and a tasks group. mTemplateSuggestions and mSelections are parallel arrays, so
 * index i of one matches index i of the other. A header's check-all button and the per-item
 * checkboxes both write into mSelections. Each checkbox change recounts the selections, reports
 * the total to the listener (the fragment), and keeps the header's check-all mode in sync. The
 * edit button opens a TemplateDialogFragment whose result goes to the fragment's
 * setTemplateSuggestions, which hands the edited array back here.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.androidextensions.stickyrecyclerview.BindableViewHolder;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersRecyclerViewAdapter;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconImageView;

import java.util.ArrayList;

public class TemplateSetupAssistantDialogRecyclerViewAdapter extends StickyHeadersRecyclerViewAdapter {
    private Template[] mTemplateSuggestions;
    private final BaseActivity mActivity;
    private final TemplateSetupAssistantDialogFragment mFragment;
    private final LayoutInflater mInflater;
    private final TemplateSelectionChangedListener mTemplateSelectionChangedListener;
    /**
     * One flag per suggestion, at the same index; read on confirm through getSelectedTemplates and
     * saved with the instance state.
     */
    private boolean[] mSelections;
    private final boolean mRightToLeftLayout;

    /**
     * True means the next press of the events header checks every event template (its icon shows
     * an empty box); false means the next press clears them all.
     */
    private boolean mCheckAllModeEvents;
    private boolean mCheckAllModeTasks;

    /**
     * Group sizes, recomputed on each setTemplateSuggestions; used to show check-all only for
     * groups with more than one item and to detect a fully selected group.
     */
    private int mNumberEventTemplates;
    private int mNumberTaskTemplates;
    private final int mDefaultIconColor;

    /**
     * The editor dialog opened most recently from an item; the fragment forwards activity results
     * to it.
     */
    public TemplateDialogFragment mTemplateDialogFragment;

    public TemplateSetupAssistantDialogRecyclerViewAdapter(BaseActivity activity, TemplateSetupAssistantDialogFragment fragment, TemplateSelectionChangedListener templateSelectionChangedListener) {
        super(activity);

        mActivity = activity;
        mFragment = fragment;
        mInflater = LayoutInflater.from(activity);
        mTemplateSuggestions = new Template[0];
        mTemplateSelectionChangedListener = templateSelectionChangedListener;

        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.iconColor, typedValue, true);
        mDefaultIconColor = ContextCompat.getColor(activity, typedValue.resourceId);

        mRightToLeftLayout = Util.isRightToLeft(mActivity);
    }

    public void setTemplateSuggestions(Template[] templateSuggestions, boolean notify) {
        mNumberEventTemplates = 0;
        mNumberTaskTemplates = 0;

        mTemplateSuggestions = templateSuggestions;
        // The selection array is reallocated only when the length changes. Replacing 3 suggestions
        // with 3 edited ones keeps the checks, while going from 0 to 5 gives five unchecked
        // entries and resets both check-all modes to true.
        if (mSelections == null || mSelections.length != templateSuggestions.length) {
            mSelections = new boolean[templateSuggestions.length];
            mCheckAllModeEvents = true;
            mCheckAllModeTasks = true;
        }
        for (Template templateSuggestion: templateSuggestions) {
            if (templateSuggestion.isEventTemplate()) {
                mNumberEventTemplates++;
            }
            else {
                mNumberTaskTemplates++;
            }
        }
        setItems(templateSuggestions, notify);
    }

    @Override
    public long getHeaderId(int position) {
        // Every event template shares one header id and every task template shares the other,
        // which splits the items into two header groups.
        return mTemplateSuggestions[position].isEventTemplate() ? 1357L : 2468L;
    }

    @Override
    public int getNumberOfDifferentItemViewTypes(int position) {
        // 1 for events, 2 for tasks
        return mTemplateSuggestions[position].isEventTemplate() ? 1 : 2;
    }

    @Override
    public BindableViewHolder getHeaderViewHolderInstance(ViewGroup parent, int headerViewType) {
        return new HeaderViewHolder(mInflater.inflate(R.layout.dialog_template_setup_assistant_header, parent, false));
    }

    @Override
    public BindableViewHolder[] getItemViewHolderInstances(ViewGroup parent, int itemViewType) {
        return new ItemViewHolder[]{new ItemViewHolder(mInflater.inflate(R.layout.dialog_template_setup_assistant_item, parent, false)), new ItemViewHolder(mInflater.inflate(R.layout.dialog_template_setup_assistant_item, parent, false))};
    }

    ArrayList getSelectedTemplates() {
        ArrayList<Template> selectedTemplateSuggestions = new ArrayList<>();
        // Walks the parallel arrays, so the result keeps the suggestion order.
        for (int i = 0; i < mSelections.length; i++) {
            if (mSelections[i]) {
                selectedTemplateSuggestions.add(mTemplateSuggestions[i]);
            }
        }
        return selectedTemplateSuggestions;
    }

    boolean[] getSelections() {
        // Returns the live array, so any change the caller makes shows up in this adapter.
        return mSelections;
    }

    void setSelections(boolean[] lastSelections) {
        // The caller must pass one flag per current suggestion; the fragment checks the length
        // before calling.
        mSelections = lastSelections;
        notifyChangedAndRefreshFull();
    }

    private class HeaderViewHolder extends BindableViewHolder {
        TextView name;
        IconImageButton checkAll;

        HeaderViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.template_setup_assistant_header_text);
            checkAll = itemView.findViewById(R.id.template_setup_assistant_header_check_all);
        }

        @Override
        public void bind(Context context, Object item, int position) {
            final boolean isEvents = ((Template) item).isEventTemplate();
            name.setText(isEvents ? R.string.suggested_event_templates : R.string.suggested_task_templates);
            // The icon shows the action the next press performs: an empty box while the group's
            // mode would check all, and a checked box once it would clear all.
            checkAll.setImageResource((isEvents && mCheckAllModeEvents) || (!isEvents && mCheckAllModeTasks) ? R.drawable.ic_checkbox_outline_blank_24dp : R.drawable.ic_checkbox_24dp);
            checkAll.setOnClickListener(view -> {
                for (int i = 0; i < mTemplateSuggestions.length; i++) {
                    if (isEvents == mTemplateSuggestions[i].isEventTemplate()) {
                        // Every item in this group takes the current mode, then the mode flips.
                        // Example: three unchecked event templates with mode true become checked,
                        // the mode becomes false, and the next press clears them.
                        mSelections[i] = isEvents ? mCheckAllModeEvents : mCheckAllModeTasks;
                    }
                }
                if (isEvents) {
                    mCheckAllModeEvents = !mCheckAllModeEvents;
                }
                else {
                    mCheckAllModeTasks = !mCheckAllModeTasks;
                }
                notifyChangedAndRefreshFull();
            });
            // A group with a single template needs no check-all, so the button is hidden.
            checkAll.setVisibility(isEvents && mNumberEventTemplates > 1 || !isEvents && mNumberTaskTemplates > 1 ? View.VISIBLE : View.GONE);
        }
    }

    private class ItemViewHolder extends BindableViewHolder {
        View view;
        IconImageView templateIcon;
        TextView templateTitle;
        TextView templateInfo;
        ImageButton templateEdit;
        CheckBox templateCheckBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            templateIcon = itemView.findViewById(R.id.template_setup_assistant_item_icon);
            templateTitle = itemView.findViewById(R.id.template_setup_assistant_item_name);
            templateInfo = itemView.findViewById(R.id.template_setup_assistant_item_info);
            templateEdit = itemView.findViewById(R.id.template_setup_assistant_item_edit);
            templateCheckBox = itemView.findViewById(R.id.template_setup_assistant_item_checkbox);

            // Right-to-left text direction is set only for RTL layouts; otherwise the views keep
            // their defaults.
            if (mRightToLeftLayout) {
                templateTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
                templateInfo.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }

        @Override
        public void bind(Context context, Object item, int position) {
            if (item instanceof Template) {
                final Template template = (Template) item;
                final boolean isEvents = template.isEventTemplate();
                templateIcon.setImageDrawable(AppCompatResources.getDrawable(context, template.isEventTemplate() ? R.drawable.ic_template_event_24dp : R.drawable.ic_template_task_24dp));
                templateTitle.setText(template.getTemplateName());
                templateInfo.setText(template.getTemplateInfo(context));
                // The editor's result is passed to the fragment's setTemplateSuggestions, which
                // replaces the suggestion and resets this adapter's items.
                templateEdit.setOnClickListener(view -> mTemplateDialogFragment = TemplateDialogFragment.showDialog(mActivity, mFragment, "TAG:template.dialog.fragment.setup.assistant", mFragment::setTemplateSuggestions, (Template) item, false, false, true));
                templateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The position comes from the tag set further down in bind, so the listener
                    // always uses the row's current position and not the one it was created for.
                    final int adapterPosition = (int) buttonView.getTag();
                    mSelections[adapterPosition] = isChecked;

                    int numberEventSelections = 0;
                    int numberTaskSelections = 0;
                    // Recounts every selection from scratch instead of adjusting a running total,
                    // so the counts stay correct after check-all and restore.
                    for (int i = 0; i < mSelections.length; i++) {
                        if (mSelections[i]) {
                            if (mTemplateSuggestions[i].isEventTemplate()) {
                                numberEventSelections++;
                            }
                            else {
                                numberTaskSelections++;
                            }
                        }
                    }

                    mTemplateSelectionChangedListener.onTemplateSelectionChanged(numberEventSelections + numberTaskSelections);

                    // The group's mode is true exactly when not every template in it is checked;
                    // for example, with 2 event templates both checked, 2 < 2 is false, so the
                    // header switches to the checked icon. The list is refreshed only when the
                    // mode actually changes.
                    if (isEvents && mCheckAllModeEvents != numberEventSelections < mNumberEventTemplates) {
                        mCheckAllModeEvents = numberEventSelections < mNumberEventTemplates;
                        notifyChangedAndRefreshFull();
                    }
                    else if (!isEvents && mCheckAllModeTasks != numberTaskSelections < mNumberTaskTemplates) {
                        mCheckAllModeTasks = numberTaskSelections < mNumberTaskTemplates;
                        notifyChangedAndRefreshFull();
                    }
                });

                // Icon colour priority: a non-zero custom colour, then the category colour (0
                // falls back to the default), then the event calendar's or the task list's colour,
                // and otherwise the default.
                if (template.getCustomColor() != null && template.getCustomColor() != 0) {
                    templateIcon.setIconColor(template.getCustomColor());
                }
                else if (!TextUtils.isEmpty(template.getCategories())) {
                    int color = EventUtil.getCategoryColorFromCategoryIds(template.getCategories(), mActivity);
                    templateIcon.setIconColor(color == 0 ? mDefaultIconColor : color);
                }
                else if (template.isEventTemplate() && !TextUtils.isEmpty(template.getCalendar())) {
                    BaseCollection collection = CalendarLoaderHelper.loadCalendar(mActivity, template.getCalendar(), true);
                    if (collection != null) {
                        templateIcon.setIconColor(collection.getColor());
                    }
                    else {
                        templateIcon.setIconColor(mDefaultIconColor);
                    }
                }
                else if (!template.isEventTemplate() && !TextUtils.isEmpty(template.getCalendar())) {
                    BaseCollection tasklist = TasklistLoaderHelper.loadTasklist(mActivity, template.getCalendar());
                    if (tasklist != null) {
                        templateIcon.setIconColor(tasklist.getColor());
                    }
                    else {
                        templateIcon.setIconColor(mDefaultIconColor);
                    }
                }
                else {
                    templateIcon.setIconColor(mDefaultIconColor);
                }

                templateIcon.setImageDrawable(AppCompatResources.getDrawable(mActivity, template.isEventTemplate() ? R.drawable.ic_template_event_24dp : R.drawable.ic_template_task_24dp));
                templateTitle.setText(template.getTemplateName());
                templateInfo.setText(template.getTemplateInfo(mActivity));
                // The tag must be set before setChecked below, because setChecked can fire the
                // listener, and the listener reads the position from this tag.
                templateCheckBox.setTag(position);
                templateEdit.setTag(position);

                // If this changes the checked state, the listener fires and writes the same value
                // back before reporting the current count.
                templateCheckBox.setChecked(mSelections[position]);

                // A tap anywhere on the row toggles the checkbox, so it goes through the same
                // listener as a tap on the box itself.
                view.setOnClickListener(v -> templateCheckBox.setChecked(!templateCheckBox.isChecked()));
            }
        }
    }

    public interface TemplateSelectionChangedListener {
        /**
         * Receives the total number of selected templates across both groups after every checkbox
         * change.
         */
        void onTemplateSelectionChanged(int numberEnabledTemplates);
    }
}
