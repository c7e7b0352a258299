/*
 * Backs a sticky-header list of suggested templates, grouped under an event header and a task
 * header, where each row has a checkbox and an edit button. setTemplateSuggestions replaces the
 * array and recounts event and task templates. A boolean array parallel to the suggestions holds
 * the checkbox state. Checkbox changes update that array, report the total selected count to the
 * listener, and flip a per-group check-all mode when a group becomes fully or no longer fully
 * selected. The header's check-all button applies that mode to its whole group, and getSelections
 * and setSelections expose the raw array.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconImageView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TemplateSetupAssistantDialogListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Receives the number of checked rows across both groups after each checkbox change.
	 */
	public interface TemplateSelectionChangedListener {
		void onTemplateSelectionChanged(int selectedCount);
	}

	private final BaseActivity mActivity;
	private final TemplateSetupAssistantDialogFragment mFragment;
	private final LayoutInflater mInflater;
	private final TemplateSelectionChangedListener mTemplateSelectionChangedListener;

	private final boolean mRightToLeftLayout;
	private final int mDefaultIconColor;

	private Template[] mTemplateSuggestions;
	private int mNumberEventTemplates;
	private int mNumberTaskTemplates;
	/**
	 * True means the group's check-all button will check every row and shows an empty box; false
	 * means it will clear them.
	 */
	private boolean mCheckAllModeEvents;
	private boolean mCheckAllModeTasks;

	/**
	 * Indexed like mTemplateSuggestions and must have the same length, since getView,
	 * bindTemplateView and the listeners index it by row position.
	 */
	private boolean[] mSelections;

	TemplateSetupAssistantDialogListAdapter(BaseActivity activity, TemplateSetupAssistantDialogFragment fragment,
	                                        TemplateSelectionChangedListener templateSelectionChangedListener) {
		mActivity = activity;
		mFragment = fragment;
		mInflater = LayoutInflater.from(activity);
		mTemplateSuggestions = new Template[0];
		mTemplateSelectionChangedListener = templateSelectionChangedListener;

		// Resolves the theme's iconColor attribute to a color, used when a template has neither a
		// custom color nor a collection color that can be loaded.
		TypedValue typedValue = new TypedValue();
		activity.getTheme().resolveAttribute(R.attr.iconColor, typedValue, true);
		mDefaultIconColor = ContextCompat.getColor(activity, typedValue.resourceId);

		mRightToLeftLayout = Util.isRightToLeft(activity);
	}

	void setTemplateSuggestions(Template[] templateSuggestions) {
		mNumberEventTemplates = 0;
		mNumberTaskTemplates = 0;

		mTemplateSuggestions = templateSuggestions;
		// A replacement array of the same length keeps its checkmarks by index; a different length
		// resets every row to unchecked and both groups to check-all mode.
		if (mSelections == null || mSelections.length != mTemplateSuggestions.length) {
			mSelections = new boolean[templateSuggestions.length];
			mCheckAllModeEvents = true;
			mCheckAllModeTasks = true;
		}

		// These counts decide whether the check-all button is shown and when a group counts as
		// fully selected.
		for (Template item : templateSuggestions) {
			if (item.isEventTemplate()) {
				++mNumberEventTemplates;
			} else {
				++mNumberTaskTemplates;
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header is inflated on every call, ignoring convertView, so the click lambda below
		// always captures this header's group.
		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.dialog_template_setup_assistant_header, parent, false);

		// set header text
		final boolean isEventHeader = mTemplateSuggestions[position].isEventTemplate();
		TextView headerText = layout.findViewById(R.id.template_setup_assistant_header_text);
		headerText.setText(mTemplateSuggestions[position].isEventTemplate() ? R.string.suggested_event_templates : R.string.suggested_task_templates);

		// set up check all button
		IconImageButton checkAllButton = layout.findViewById(R.id.template_setup_assistant_header_check_all);
		// && binds tighter than ||, so this reads (event && modeEvents) || (task && modeTasks);
		// the empty-box icon shows while the group is in check-all mode.
		checkAllButton.setImageResource((isEventHeader && mCheckAllModeEvents) || !isEventHeader && mCheckAllModeTasks ? R.drawable.ic_check_box_outline_blank_24dp : R.drawable.ic_check_box_24dp);
		checkAllButton.setOnClickListener(view -> {
			// set selections for current header positions
			for (int i = 0; i < mTemplateSuggestions.length; ++i) {
				if (isEventHeader == mTemplateSuggestions[i].isEventTemplate()) {
					// Writes the current mode to every row of this group, so mode true checks them
					// all; the mode then flips, and the next click clears them.
					mSelections[i] = isEventHeader ? mCheckAllModeEvents : mCheckAllModeTasks;
				}
			}
			if (isEventHeader) {
				mCheckAllModeEvents = !mCheckAllModeEvents;
			} else {
				mCheckAllModeTasks = !mCheckAllModeTasks;
			}

			// reload list view contents
			notifyDataSetChanged();
		});
		// Shown only when the group has two or more templates.
		checkAllButton.setVisibility((isEventHeader && mNumberEventTemplates > 1) || (!isEventHeader && mNumberTaskTemplates > 1) ? View.VISIBLE : View.GONE);

		return layout;
	}

	@Override
	public long getHeaderId(int position) {
		// Header id 0 for event templates and 1 for task templates, which decides the header each
		// row falls under.
		return mTemplateSuggestions[position].isEventTemplate() ? 0 : 1;
	}

	@Override
	public int getCount() {
		return mTemplateSuggestions.length;
	}

	@Override
	public Object getItem(int position) {
		return mTemplateSuggestions[position];
	}

	@Override
	public long getItemId(int position) {
		// Item ids come from Template.hashCode, so they are only as distinct as that method makes
		// them.
		return mTemplateSuggestions[position].hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TemplateViewHolder viewHolder;
		// Listeners are attached only when a row is inflated; they read the row position from the
		// view tag that bindTemplateView sets, so a recycled row acts on its current position.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.dialog_template_setup_assistant_item, parent, false);
			viewHolder = new TemplateViewHolder();
			viewHolder.templateIcon = convertView.findViewById(R.id.template_setup_assistant_item_icon);
			viewHolder.templateTitle = convertView.findViewById(R.id.template_setup_assistant_item_name);
			viewHolder.templateInfo = convertView.findViewById(R.id.template_setup_assistant_item_info);

			if (mRightToLeftLayout) {
				viewHolder.templateTitle.setTextDirection(TextView.TEXT_DIRECTION_RTL);
				viewHolder.templateInfo.setTextDirection(TextView.TEXT_DIRECTION_RTL);
			}

			// set up edit button
			viewHolder.templateEdit = convertView.findViewById(R.id.template_setup_assistant_item_edit);
			viewHolder.templateEdit.setOnClickListener(view -> {
				// open dialog with supplied template
				int positionFromTag = (int) view.getTag();
				TemplateDialogFragment.showDialog(mActivity, mFragment, "TAG:template.dialog.fragment.setup.assistant", mFragment::setTemplateSuggestions, mTemplateSuggestions[positionFromTag], false, false, true);
			});

			// set up checkbox
			viewHolder.templateCheckBox = convertView.findViewById(R.id.template_setup_assistant_item_checkbox);
			// This also fires when bindTemplateView calls setChecked and the state changes;
			// because the tag is set first, it writes back the value already stored, but the
			// listener is still notified.
			viewHolder.templateCheckBox.setOnCheckedChangeListener((view, isChecked) -> {
				// get current position from tags
				int positionFromTag = (int) view.getTag();

				// update selections and selected event/task template counters
				mSelections[positionFromTag] = isChecked;
				int selectedEventTemplates = 0;
				int selectedTaskTemplates = 0;
				// Recounts all selections on each change instead of tracking increments, so the
				// counts stay right after check-all or setSelections.
				for (int i = 0; i < mSelections.length; ++i) {
					if (mSelections[i]) {
						if (mTemplateSuggestions[i].isEventTemplate()) {
							++selectedEventTemplates;
						} else {
							++selectedTaskTemplates;
						}
					}
				}
				// notify listener of the new selection count
				mTemplateSelectionChangedListener.onTemplateSelectionChanged(selectedEventTemplates + selectedTaskTemplates);

				// check if we need to update the current fast selection modes
				boolean isEventTemplate = mTemplateSuggestions[positionFromTag].isEventTemplate();
				// A group stays in check-all mode while it is not full. For example, with 3 event
				// templates of which 3 are checked, the mode turns false. The list is redrawn only
				// when the mode actually changes, which updates the header icon.
				if (isEventTemplate && mCheckAllModeEvents != selectedEventTemplates < mNumberEventTemplates) {
					mCheckAllModeEvents = selectedEventTemplates < mNumberEventTemplates;
					notifyDataSetChanged();
				} else if (!isEventTemplate && mCheckAllModeTasks != selectedTaskTemplates < mNumberTaskTemplates) {
					mCheckAllModeTasks = selectedTaskTemplates < mNumberTaskTemplates;
					notifyDataSetChanged();
				}
			});

			// store view holder with the convert view
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TemplateViewHolder) convertView.getTag();
		}

		// bind actual data
		bindTemplateView(convertView, position, viewHolder, mTemplateSuggestions[position]);

		return convertView;
	}

	private void bindTemplateView(View templateView, final int position, final TemplateViewHolder viewHolder, Template templateItem) {
		// set icon color
		if (templateItem.getCustomColor() != null && templateItem.getCustomColor() != 0) {
			viewHolder.templateIcon.setIconColor(templateItem.getCustomColor());
		} else if (templateItem.isEventTemplate() && !TextUtils.isEmpty(templateItem.getCalendar())) {
			// fetch default color from original collection
			BaseCollection collection = CalendarLoaderHelper.loadCalendar(mActivity, templateItem.getCalendar(), true);
			if (collection != null) {
				viewHolder.templateIcon.setIconColor(collection.getColor());
			} else {
				viewHolder.templateIcon.setIconColor(mDefaultIconColor);
			}
		} else if (!templateItem.isEventTemplate() && !TextUtils.isEmpty(templateItem.getCalendar())) {
			// fetch default color from original collection
			BaseCollection collection = TasklistLoaderHelper.loadTasklist(mActivity, templateItem.getCalendar());
			if (collection != null) {
				viewHolder.templateIcon.setIconColor(collection.getColor());
			} else {
				viewHolder.templateIcon.setIconColor(mDefaultIconColor);
			}
		} else {
			viewHolder.templateIcon.setIconColor(mDefaultIconColor);
		}

		// set image
		if (templateItem.isEventTemplate()) {
			viewHolder.templateIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_template_event_24dp));
		} else {
			viewHolder.templateIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_template_task_24dp));
		}

		// set texts
		viewHolder.templateTitle.setText(templateItem.getTemplateName());
		viewHolder.templateInfo.setText(templateItem.getTemplateInfo(mActivity));

		// store the position for the checkbox and edit button listeners
		viewHolder.templateCheckBox.setTag(position);
		viewHolder.templateEdit.setTag(position);
		// get selected state
		viewHolder.templateCheckBox.setChecked(mSelections[position]);
		// attach to root view
		templateView.setOnClickListener(view -> viewHolder.templateCheckBox.setChecked(!viewHolder.templateCheckBox.isChecked()));
	}

	/**
	 * Returns the checked templates in suggestion order.
	 */
	ArrayList<Template> getSelectedTemplates() {
		ArrayList<Template> selectedTemplates = new ArrayList<>();
		for (int i = 0; i < mSelections.length; ++i) {
			if (mSelections[i]) {
				selectedTemplates.add(mTemplateSuggestions[i]);
			}
		}
		return selectedTemplates;
	}

	/**
	 * Returns the adapter's own array, so changes made by the caller affect the adapter directly.
	 */
	boolean[] getSelections() {
		return mSelections;
	}

	/**
	 * The array must match the suggestion count; the check-all modes and the listener are not
	 * updated here.
	 */
	void setSelections(boolean[] selections) {
		mSelections = selections;
		notifyDataSetChanged();
	}

	private static class TemplateViewHolder {
		IconImageView templateIcon;
		TextView templateTitle;
		TextView templateInfo;
		ImageButton templateEdit;
		CheckBox templateCheckBox;
	}
}
