package com.welmerel.bizcal.appwidgets.configuration.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.preference.CheckBoxPreference;

/**
 * Settings pages of the agenda widget: the shared list pages plus the agenda's own options
 * (empty days, multi-day items, tasks without due date, overdue tasks, sub tasks). Page 0 is
 * content, page 1 appearance (where the agenda's header colour is labelled as such), page 2 row
 * details and buttons.
 */
public class WidgetPreferenceFragmentListAgenda extends WidgetPreferenceFragmentList {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, new int[]{R.xml.appwidget_preferences_list_content, 0, R.xml.appwidget_preferences_list_details});
        addListPreferences(this, mWidgetProperties, true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The pages add their preferences in onCreate.
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = super.onCreateView(inflater, container, savedInstanceState);
        addHeaderDivider(this, view);
        return view;
    }

    /**
     * The header divider row of the agenda and task widgets' appearance page, next to its colour rows (a theme change
     * sets it again with them).
     */
    public static void addHeaderDivider(WidgetPreferenceFragmentList fragment, android.view.View view) {
        if (fragment.mCurrentPageNumber == 1 && !com.welmerel.bizcal.util.StoreUtil.hideNotActivatedProFeatures()) {
            fragment.setupHeaderDivider(view);
        }
    }

    /**
     * Binds the list options that WidgetPreferenceFragmentList handles in onPreferenceChange but
     * does not add itself, with their current values. Preferences missing on the page are skipped.
     * The agenda-only ones (empty days) are bound only with agenda true.
     */
    public static void addListPreferences(WidgetPreferenceFragmentList fragment, WidgetProperties properties, boolean agenda) {
        if (fragment == null || properties == null) {
            return;
        }
        switch (fragment.mCurrentPageNumber) {
            case 0:
                if (agenda) {
                    fragment.addPreference("appwidget_list_show_empty_days", properties.isShowEmptyDays());
                } else {
                    fragment.removePreferenceInCategory("appwidget_list_widget_pref_category_content", "appwidget_list_show_empty_days");
                }
                fragment.addPreference("appwidget_list_show_multiday_items_new", properties.getShowMultiDayItems());
                fragment.addPreference("appwidget_task_show_nodue", properties.isShowNodueTasks());
                fragment.addPreference("appwidget_task_show_overdue", properties.isShowOverdueTasks());
                fragment.addPreference("appwidget_list_show_subtasks", properties.isShowSubTask());
                break;
            case 2:
                Preference startTime = fragment.addPreference("appwidget_list_show_start_time", properties.isListShowStartTime());
                Preference endTime = fragment.addPreference("appwidget_list_show_end_time", properties.isListShowEndTime());
                if (endTime instanceof CheckBoxPreference) {
                    fragment.mCheckBoxPreferenceShowEndTime = (CheckBoxPreference) endTime;
                    endTime.setEnabled(startTime == null || properties.isListShowStartTime());
                }
                fragment.addPreference("appwidget_list_indent_header", properties.isIndentHeader());
                fragment.addPreference("appwidget_show_weeknumbers", properties.isShowWeekNumbers());
                fragment.addPreference("appwidget_button_new_task", properties.isShowTaskButton());
                fragment.addPreference("appwidget_button_new_event_task_voiceinput", properties.isShowVoiceInputButton());
                fragment.addPreference("appwidget_list_show_header_add_btn", properties.isShowHeaderAddButtons());
                fragment.addPreference("appwidget_font_day", properties.getFontSizeDay());
                fragment.addPreference("appwidget_list_dateformat", properties.getDateFormat());
                Preference badge = fragment.addPreference("appwidget_colorbox_birthday_badge", properties.isColorBoxBirthdayBadge());
                if (badge instanceof CheckBoxPreference) {
                    fragment.mCheckBoxPreferenceBirthdayBadge = (CheckBoxPreference) badge;
                    int colorBoxLayout = properties.getColorBoxLayout();
                    badge.setEnabled(colorBoxLayout == 1 || colorBoxLayout == 2 || colorBoxLayout == 5);
                }
                break;
            default:
                break;
        }
    }
}
