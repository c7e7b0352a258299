/*
 * Backs a sticky-header list in a choose dialog that mixes collections (calendars, task lists,
 * birthday types) and templates in one Object array. getItemViewType splits rows into collection
 * rows and template rows. Collection rows show a colored checkbox and, in multi-select mode, a
 * tick. Template rows show a kind icon and edit and delete buttons, mark the default template in
 * bold, and toggle the default on long press. getHeaderId and getHeaderView group rows by account
 * or by template kind. Template edits and deletes go through dialogs whose callbacks, reload and
 * deleteTemplate, call reloadItems, which replaces the whole array with the templates from
 * TemplatesManager.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.sync.noos.UserManagerHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ColorCheckbox;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconTextView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CalendarChooseDialogListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Called on every collection row click, in both single and multi-select mode.
     */
    private final CollectionClickedListener mCollectionClickedListener;
    TemplateClickedListener mTemplateClickedListener;
    protected BaseActivity mActivity;
    protected Fragment mFragment;
    int mDefaultIconColor;
    private TemplatesManager mTemplatesManager;
    /**
     * Each entry must be a BaseCollection or a Template: any other type gets view type 1 and then
     * fails the Template cast in getView.
     */
    private Object[] mItems;
    private final boolean mRightToLeftLayout;
    /**
     * Chooses the subheader layout, whose extra subtitle line is shown only above position 0.
     */
    private final boolean mShowHeaderAsSubHeader;
    private final boolean mMultiSelect;
    /**
     * Header labels for the two template groups; the constructor may append a suffix, and
     * getHeaderId hashes the final strings.
     */
    private String mTemplateEvent;
    private String mTemplateTask;
    /**
     * Holds positions, not items, so after setItems the selection refers to whatever now sits at
     * those indices.
     */
    private ArrayList<Integer> mSelectedPositions = new ArrayList<>();

    public CalendarChooseDialogListAdapter(BaseActivity activity, Fragment fragment, Object[] items, CollectionClickedListener calendarClickedListener) {
        // Short form: no template listener, normal headers, single select.
        this(activity, fragment, items, calendarClickedListener, null, false, false);
    }

    public CalendarChooseDialogListAdapter(BaseActivity activity, Fragment fragment, Object[] items, CollectionClickedListener calendarClickedListener, TemplateClickedListener templateClickedListener, boolean showHeaderAsSubHeader, boolean multiSelect) {
        mActivity = activity;
        mFragment = fragment;
        mTemplatesManager = new TemplatesManager(activity);
        mItems = items;
        mCollectionClickedListener = calendarClickedListener;
        mTemplateClickedListener = templateClickedListener;
        mShowHeaderAsSubHeader = showHeaderAsSubHeader;
        mMultiSelect = multiSelect;

        // Resolves the theme's iconColor attribute to a color, used for template icons that have
        // neither their own color nor a collection color.
        TypedValue tv = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.iconColor, tv, true);
        mDefaultIconColor = ContextCompat.getColor(activity, tv.resourceId);

        // Read once here; every header and row is bound right-to-left from this flag.
        mRightToLeftLayout = Util.isRightToLeft(mActivity);

        mTemplateEvent = mActivity.getString(R.string.template_event);
        mTemplateTask = mActivity.getString(R.string.template_task);
        // When ProUtil reports the feature as off, both labels get the pro text in parentheses,
        // which also changes their header ids.
        if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 7)) {
            String proSuffix = " (" + mActivity.getString(R.string.pref_themecolor_color_view_pro_text) + ")";
            mTemplateEvent += proSuffix;
            mTemplateTask += proSuffix;
        }
    }

    @Override
    @SuppressLint("NewApi") // uses View.setTextDirection
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Type 0 is a collection and 1 a template. ListView recycles views only within a type, so
        // the holder taken from the tag matches the cast below.
        int type = getItemViewType(position);
        if (convertView == null) {
            // Each type has its own layout; the holder caches the looked-up child views in the
            // view's tag so later binds skip findViewById.
            convertView = DialogContentFragment.inflateThemedView(mActivity, (type == 0) ? R.layout.dialog_editevent_calendarchoose_item : R.layout.dialog_editevent_calendarchoose_item_template);
            if (type == 0) {
                CollectionViewHolder collectionHolder = new CollectionViewHolder();
                holder = collectionHolder;
                ColorCheckbox box = (ColorCheckbox) convertView.findViewById(R.id.manage_item_checkbox);
                collectionHolder.box = box;
                if (mRightToLeftLayout) {
                    box.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                collectionHolder.btnCheckBox = convertView.findViewById(R.id.manage_item_check);
            } else {
                TemplateViewHolder templateHolder = new TemplateViewHolder();
                holder = templateHolder;
                IconTextView txt = (IconTextView) convertView.findViewById(R.id.manage_item_name);
                templateHolder.txt = txt;
                if (mRightToLeftLayout) {
                    txt.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                templateHolder.btnEdit = (ImageButton) convertView.findViewById(R.id.manage_item_edit);
                templateHolder.btnDelete = (ImageButton) convertView.findViewById(R.id.manage_item_delete);
                templateHolder.btnAssign = (IconImageButton) convertView.findViewById(R.id.manage_item_assign);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == 0) {
            bindCollectionView(convertView, (CollectionViewHolder) holder, (BaseCollection) mItems[position], position);
        } else {
            bindTemplateView(convertView, (TemplateViewHolder) holder, (Template) mItems[position]);
        }

        return convertView;
    }

    private void bindCollectionView(View convertView, CollectionViewHolder holder, final BaseCollection collection, final int position) {

        // The checkbox size comes from a dimension resource, so every collection row draws the
        // same size.
        int checkBoxSize = mActivity.getResources().getDimensionPixelSize(R.dimen.editevent_choose_calendar_checkbox);
        holder.box.setCheckboxSize(checkBoxSize);
        holder.box.setText(collection.getName());
        holder.box.setBackgroundColor(collection.getColor());
        holder.box.setFilled(true);

        // The tick is hidden in single-select mode; in multi-select mode its state is restored
        // from the stored positions on each bind.
        holder.btnCheckBox.setVisibility(mMultiSelect ? View.VISIBLE : View.GONE);
        if (mMultiSelect) {
            holder.btnCheckBox.setChecked(mSelectedPositions.contains(position));
        }

        // The listener is replaced on each bind, so the captured position and collection always
        // match the row currently shown.
        convertView.setOnClickListener(view -> {
            if (mMultiSelect) {
                if (mSelectedPositions.contains(position)) {
                    holder.btnCheckBox.setChecked(false);
                    // The Integer cast makes this remove the value, not the element at that index.
                    // Without it, tapping position 3 would remove the fourth entry or throw.
                    mSelectedPositions.remove((Integer) position);
                } else {
                    holder.btnCheckBox.setChecked(true);
                    mSelectedPositions.add(position);
                }
            }

            if (mCollectionClickedListener != null) {
                mCollectionClickedListener.onCollectionClicked(collection);
            }
        });
    }

    /**
     * Returns the list itself, so later toggles show up in it.
     */
    public ArrayList<Integer> getSelectedPositions() {
        return mSelectedPositions;
    }

    /**
     * Replaces the list without notifyDataSetChanged, so visible ticks change only when rows are
     * bound again.
     */
    public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
        mSelectedPositions = selectedPositions;
    }

    private void bindTemplateView(View convertView, TemplateViewHolder holder, final Template template) {

        // Icon color order: a non-null, non-zero custom color first; then the color of the
        // template's calendar or task list, loaded by its id; otherwise the theme default, which
        // is also used when that lookup returns null.
        if (template.getCustomColor() != null && template.getCustomColor() != 0) {
            holder.txt.setIconColor(template.getCustomColor());
        } else {
            if (template.isEventTemplate() && !TextUtils.isEmpty(template.getCalendar())) {
                BaseCollection collection = CalendarLoaderHelper.loadCalendar(mActivity, template.getCalendar(), true);
                if (collection != null) {
                    holder.txt.setIconColor(collection.getColor());
                } else {
                    holder.txt.setIconColor(mDefaultIconColor);
                }
            } else if (!template.isEventTemplate() && !TextUtils.isEmpty(template.getCalendar())) {
                BaseCollection collection = TasklistLoaderHelper.loadTasklist(mActivity, template.getCalendar());
                if (collection != null) {
                    holder.txt.setIconColor(collection.getColor());
                } else {
                    holder.txt.setIconColor(mDefaultIconColor);
                }
            } else {
                holder.txt.setIconColor(mDefaultIconColor);
            }
        }

        holder.txt.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, template.isEventTemplate() ? R.drawable.ic_template_event_24dp : R.drawable.ic_template_task_24dp), null, null, null);
        holder.txt.setText(template.getTemplateName());

        // Bold marks the template whose id equals the stored default for its kind, event or task.
        if ((template.isEventTemplate() && template.getTemplateId().equals(SettingsHelper.Templates.getDefaultEventTemplateID(mActivity))) || (!template.isEventTemplate() && template.getTemplateId().equals(SettingsHelper.Templates.getDefaultTaskTemplateID(mActivity)))) {
            holder.txt.setTypeface(null, Typeface.BOLD);
        } else {
            holder.txt.setTypeface(null, Typeface.NORMAL);
        }

        // The buttons are rebound for each template, so they always act on the row's current
        // template.
        bindTemplateButtons(holder, template);

        // The row click goes to the template listener; with a null listener the click does
        // nothing.
        convertView.setOnClickListener(view -> {
            if (mTemplateClickedListener != null) {
                mTemplateClickedListener.onTemplateClicked(template);
            }
        });

        // Set on every bind, like the click listener, so a long press acts on the template
        // currently shown.
        bindLongClickListener(convertView, template);
    }

    /**
     * A long press toggles the default for the template's kind: a template that is not the current
     * default (or when none is set) becomes the default; pressing the current default clears the
     * setting to null.
     */
    protected void bindLongClickListener(View convertView, final Template template) {
        convertView.setOnLongClickListener(v -> {
            if (template.isEventTemplate()) {
                String eventTemplateId = SettingsHelper.Templates.getDefaultEventTemplateID(mActivity);
                if (eventTemplateId == null || !eventTemplateId.equals(template.getTemplateId())) {
                    SettingsHelper.Templates.setDefaultEventTemplateID(mActivity, template.getTemplateId());
                    Toast.makeText(mActivity, mActivity.getString(R.string.default_event_template_selected, template.getTemplateName()), Toast.LENGTH_LONG).show();
                } else {
                    SettingsHelper.Templates.setDefaultEventTemplateID(mActivity, null);
                    Toast.makeText(mActivity, R.string.default_event_template_cleared, Toast.LENGTH_SHORT).show();
                }
            } else {
                String taskTemplateId = SettingsHelper.Templates.getDefaultTaskTemplateID(mActivity);
                if (taskTemplateId == null || !taskTemplateId.equals(template.getTemplateId())) {
                    SettingsHelper.Templates.setDefaultTaskTemplateID(mActivity, template.getTemplateId());
                    Toast.makeText(mActivity, mActivity.getString(R.string.default_task_template_selected, template.getTemplateName()), Toast.LENGTH_LONG).show();
                } else {
                    SettingsHelper.Templates.setDefaultTaskTemplateID(mActivity, null);
                    Toast.makeText(mActivity, R.string.default_task_template_cleared, Toast.LENGTH_SHORT).show();
                }
            }
            // Rebinds all rows so the bold marker moves to the new default or disappears.
            notifyDataSetChanged();
            return true;
        });
    }

    protected void bindTemplateButtons(TemplateViewHolder holder, final Template template) {

        // The edit dialog reports back through reload, which refreshes the list and hides the
        // keyboard.
        holder.btnEdit.setOnClickListener(view -> TemplateDialogFragment.showDialog(mActivity, mFragment, "TAG:template.dialog.fragment.dialog.calendar.choose", CalendarChooseDialogListAdapter.this::reload, template, false, true, true));

        holder.btnDelete.setOnClickListener(view -> {
            Bundle dialogBundle = new Bundle();
            // The template is stored as Gson JSON under this key; deleteTemplate reads the same
            // key, so the two strings must match.
            dialogBundle.putString("dialog.extra.bundle.template", Util.getGson().toJson(template));
            // deleteTemplate is passed as the callback, and it acts only when it gets a non-null
            // bundle.
            MessageDialogFragment.showDialog(mActivity, mFragment, "TAG:message.dialog.fragment.calendar.choose", R.string.cancel, R.string.ok, CalendarChooseDialogListAdapter.this::deleteTemplate, null, mActivity.getString(R.string.delete), mActivity.getString(R.string.template_confirm_delete, template.getTemplateName()), dialogBundle);
        });
    }

    /**
     * Refreshes only when the dialog returned a result and was not cancelled. The keyboard is
     * hidden in every case, using the fragment's view token, and the hide is skipped when the
     * fragment has no view.
     */
    public void reload(Bundle result, boolean cancelled) {
        if (!cancelled && result != null) {
            reloadItems();
        }

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mFragment.getView() != null) {
            imm.hideSoftInputFromWindow(mFragment.getView().getWindowToken(), 0);
        }
    }

    public void deleteTemplate(Bundle result) {
        if (result != null) {
            // The template is rebuilt from JSON, so the manager receives a new object with the
            // same fields, not the row's instance.
            String json = result.getString("dialog.extra.bundle.template");
            Template template = Util.getGson().fromJson(json, Template.class);
            getTemplatesManager().deleteTemplate(template);
            reloadItems();
        }
    }

    @Override
    @SuppressLint("NewApi") // uses View.setTextDirection
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header is inflated on every call; convertView is never reused.
        LinearLayout header = (LinearLayout) DialogContentFragment.inflateThemedView(mActivity, mShowHeaderAsSubHeader ? R.layout.fragment_manage_subheader : R.layout.fragment_manage_header);
        // An empty list gets the bare header, with no title set.
        if (getCount() == 0) {
            return header;
        }

        if (mShowHeaderAsSubHeader) {
            TextView textSubTitle = (TextView) header.findViewById(R.id.manage_header_tasklist_text);
            // Only the first position shows the subtitle, so it appears once at the top.
            if (position == 0) {
                textSubTitle.setVisibility(View.VISIBLE);
            } else {
                textSubTitle.setVisibility(View.GONE);
            }
        }

        TextView textTitle = (TextView) header.findViewById(R.id.manage_header_text);
        if (mRightToLeftLayout) {
            textTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // Collection titles: birthday types get their own label; LOCAL calendars are split by
        // account-name prefix into holidays, school holidays or local; LOCAL task lists get their
        // own label; all others show the account name as filtered by UserManagerHelper.
        if (mItems[position] instanceof BaseCollection) {
            BaseCollection collection = (BaseCollection) mItems[position];
            if (collection instanceof BirthdayType) {
                textTitle.setText(mActivity.getString(R.string.birthday_types));
            } else if (collection.getAccountType().equals("LOCAL") && collection instanceof CalendarModel) {
                if (collection.getAccountName() != null && collection.getAccountName().startsWith("holidays_account")) {
                    textTitle.setText(mActivity.getString(R.string.holidays));
                } else if (collection.getAccountName() != null && collection.getAccountName().startsWith("school_holidays")) {
                    textTitle.setText(mActivity.getString(R.string.school_holidays));
                } else {
                    textTitle.setText(mActivity.getString(R.string.local_calendar));
                }
            } else if (collection.getAccountType().equals("LOCAL") && collection instanceof Tasklist) {
                textTitle.setText(mActivity.getString(R.string.local_tasklist));
            } else {
                textTitle.setText(UserManagerHelper.hideSyncAccountSuffixIfNecessary(collection.getAccountName(), collection, (BizCalApplication) mActivity.getApplication()));
            }
        } else if (mItems[position] instanceof Template) {
            Template template = (Template) mItems[position];
            textTitle.setText(template.isEventTemplate() ? mTemplateEvent : mTemplateTask);
        }
        // The account divider is hidden in every header of this dialog.
        header.findViewById(R.id.manage_account_divider).setVisibility(View.GONE);

        return header;
    }

    /**
     * Rows with the same id share a header. LOCAL collections get one of three fixed ids, chosen
     * by the same account-name prefixes as the title; other collections use the hash of their
     * account name; templates use the hash of their group label; anything else gets -1. The id
     * ignores the collection's class, so a LOCAL task list or birthday type without those prefixes
     * gets the same id as local calendars.
     */
    @Override
    public long getHeaderId(int position) {
        long hash = -1;
        if (mItems[position] instanceof BaseCollection) {
            BaseCollection calendar = (BaseCollection) mItems[position];
            if (calendar.getAccountType().equals("LOCAL")) {
                if (calendar.getAccountName() != null && calendar.getAccountName().startsWith("holidays_account")) {
                    hash = 2056767753;
                } else if ((calendar.getAccountName() != null && calendar.getAccountName().startsWith("school_holidays"))) {
                    hash = 1991334790;
                } else {
                    hash = 72607563;
                }
            } else {
                hash = calendar.getAccountName().hashCode();
            }
        } else if (mItems[position] instanceof Template) {
            Template template = (Template) mItems[position];
            hash = (template.isEventTemplate() ? mTemplateEvent : mTemplateTask).hashCode();
        }
        return hash;
    }

    @Override
    public Object getItem(int i) {
        return mItems[i];
    }

    @Override
    public long getItemId(int i) {
        // Ids come from each item's hashCode, and hasStableIds below declares them stable across
        // data changes.
        return mItems[i].hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Anything that is not a BaseCollection is treated as a Template.
     */
    @Override
    public int getItemViewType(int position) {
        if (mItems[position] instanceof BaseCollection) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so getHeaderView's empty check also covers an adapter with
        // no items.
        return mItems != null ? mItems.length : 0;
    }


    /**
     * Swaps the whole array and redraws; the selected positions are left unchanged.
     */
    public void setItems(Object[] items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Recreates the manager if it is missing, then loads all templates. After this the list holds
     * only templates, and any collections are gone.
     */
    void reloadItems() {
        if (mTemplatesManager == null) {
            mTemplatesManager = new TemplatesManager(mActivity);
        }

        setItems(mTemplatesManager.getTemplates().toArray(new Object[0]));
    }

    TemplatesManager getTemplatesManager() {
        return mTemplatesManager;
    }

    public interface CollectionClickedListener {
        void onCollectionClicked(BaseCollection collection);
    }

    public interface TemplateClickedListener {
        void onTemplateClicked(Template template);

        void onApplyTemplate(Template template);
    }

    /**
     * Holds a checkbox showing the collection's name and color, plus a separate tick that only
     * multi-select mode uses.
     */
    private static class CollectionViewHolder extends ViewHolder {
        ColorCheckbox box;
        CheckBox btnCheckBox;
    }

    /**
     * Caches a template row's name view and its three buttons.
     */
    static class TemplateViewHolder extends ViewHolder {
        IconTextView txt;
        ImageButton btnEdit;
        ImageButton btnDelete;
        IconImageButton btnAssign;
    }

    /**
     * Common base, so one tag type covers both row kinds; getView casts it to the subtype that
     * matches the view type.
     */
    private static class ViewHolder {
    }
}
