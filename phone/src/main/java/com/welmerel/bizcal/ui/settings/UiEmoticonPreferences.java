/*
 * Preference screen for emoticons: a main switch, per-view checkboxes, a multi-select list of
 * views and options to show the calendar colour behind an emoticon. Ticking the main switch first
 * makes sure the emoticons are present, queueing a download when online and unticking the switch
 * when offline. Every relevant change rewrites the emoticon flags or colour box layout in the
 * stored properties of each widget of the affected types, so existing widgets follow this screen.
 * enablePreferences keeps the dependent options enabled and ticked in line with the main switch.
 */
package com.welmerel.bizcal.ui.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.emoticons.EmoticonDownloadWorker;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;

import java.util.List;
import java.util.Set;

public class UiEmoticonPreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference mEnabled;
    private CheckBoxPreference mAgendaEnabled;
    private CheckBoxPreference mTasksEnabled;
    private CheckBoxPreference mMonthEnabled;
    private CheckBoxPreference mAgendaCalendarColorBehindEmoticon;
    private CheckBoxPreference mTasksCalendarColorBehindEmoticon;
    private MultiSelectListPreference mViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_ui_emoticons);

        mEnabled = (CheckBoxPreference) findPreference("emoticons_enabled");
        mAgendaEnabled = (CheckBoxPreference) findPreference("emoticons_agenda");
        mMonthEnabled = (CheckBoxPreference) findPreference("emoticons_month");
        mAgendaCalendarColorBehindEmoticon = (CheckBoxPreference) findPreference("emoticons_agenda_with_calendar_color");
        mTasksEnabled = (CheckBoxPreference) findPreference("emoticons_tasks");
        mTasksCalendarColorBehindEmoticon = (CheckBoxPreference) findPreference("emoticons_tasks_with_calendar_color");

        // View ids: 1 month, 2 week, 3 day, 4 agenda, 6 tasks
        String[] entries = getResources().getStringArray(R.array.emoticon_views_entries);
        // Entry values are the view ids as strings; the resource entries must line up with these
        // five values in the same order.
        String[] values = new String[]{String.valueOf(1), String.valueOf(2),
                String.valueOf(3), String.valueOf(4),
                String.valueOf(6)};
        mViews = (MultiSelectListPreference) findPreference("emoticon_views");
        if (mViews != null) {
            mViews.setEntries(entries);
            mViews.setEntryValues(values);
        }

        // No stored selection: select all views
        Set<String> viewSet = Settings.UiEmoticons.getEmoticonViews(mActivity);
        // With no stored selection, every view is selected.
        if (viewSet == null) {
            String[] defaultValues = new String[]{String.valueOf(1),
                    String.valueOf(2), String.valueOf(3),
                    String.valueOf(4), String.valueOf(6)};
            mViews.setValues(defaultValues);
        }

        mEnabled.setOnPreferenceChangeListener(this);
        // mEnabled.isChecked() is read here as the state the user has just chosen.
        mEnabled.setOnPreferenceClickListener(preference -> {
            if (mEnabled.isChecked()) {
                // If the emoticons are already stored, the dependent options are enabled straight
                // away.
                if (SettingsHelper.Setup.getEmoticonsDownloaded(mActivity)) {
                    enablePreferences(true, true);
                } else if (NetworkUtil.checkNetworkConnection(mActivity)) {
                    // The download is queued and the options are enabled at once, without waiting
                    // for the download to finish.
                    EmoticonDownloadWorker.enqueueWork(mActivity);
                    enablePreferences(true, true);
                } else {
                    SnackbarAndToastUtil.showExtendedSnackbar(mActivity, getString(R.string.pref_ui_emoticons_no_internet), 0);
                    // Without a network connection the switch is reverted and the dependent
                    // options are cleared and disabled.
                    mEnabled.setChecked(false);
                    enablePreferences(false, true);
                }
            } else {
                enablePreferences(false, true);
            }
            // Update the emoticon setting in all widgets
            enableEmoticonsInWidget(WidgetType.MONTH, mViews.getValues().contains(String.valueOf(1)));
            enableEmoticonsInWidget(WidgetType.WEEK, mViews.getValues().contains(String.valueOf(2)));
            // Day pro widgets always pass true, so they follow only the main switch.
            enableEmoticonsInWidget(WidgetType.DAYPRO, true);
            // Agenda and day widgets both show emoticons when the agenda checkbox is ticked, even
            // if their view is not selected.
            enableEmoticonsInWidget(WidgetType.AGENDA, mAgendaEnabled.isChecked() || mViews.getValues().contains(String.valueOf(4)));
            enableEmoticonsInWidget(WidgetType.DAY, mAgendaEnabled.isChecked() || mViews.getValues().contains(String.valueOf(3)));
            enableEmoticonsInWidget(WidgetType.TASK, mTasksEnabled.isChecked() || mViews.getValues().contains(String.valueOf(6)));
            return true;
        });
        mViews.setOnPreferenceChangeListener(this);
        mAgendaEnabled.setOnPreferenceChangeListener(this);
        mTasksEnabled.setOnPreferenceChangeListener(this);
        mAgendaCalendarColorBehindEmoticon.setOnPreferenceChangeListener(this);
        mTasksCalendarColorBehindEmoticon.setOnPreferenceChangeListener(this);

        enablePreferences(Settings.UiEmoticons.getEmoticonsEnabled(getActivity()), false);
        // Calling the change handler directly with the stored selection sets the summary and
        // brings all widgets in line when the screen opens.
        onPreferenceChange(mViews, Settings.UiEmoticons.getEmoticonViews(getActivity()));

        // Each colour option is disabled while its own emoticon setting is off.
        if (!Settings.UiEmoticons.getEmoticonsAgenda(mActivity)) {
            mAgendaCalendarColorBehindEmoticon.setEnabled(false);
        }
        if (!mTasksEnabled.isChecked()) {
            mTasksCalendarColorBehindEmoticon.setEnabled(false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Keys not matched here, such as the colour options and the main switch, are simply
        // accepted.
        switch (preference.getKey()) {
            case "emoticon_views":
                Set<String> values = (Set<String>) newValue;
                // The summary counts the selected views; three selected views give the plural text
                // for 3.
                mViews.setSummary(getResources().getQuantityString(R.plurals.pref_ui_emoticons_views_summary,
                        values.size(), values.size()));
                enableEmoticonsInWidget(WidgetType.MONTH, values.contains(String.valueOf(1)));
                enableEmoticonsInWidget(WidgetType.WEEK, values.contains(String.valueOf(2)));
                enableEmoticonsInWidget(WidgetType.AGENDA, mAgendaEnabled.isChecked() || values.contains(String.valueOf(4)));
                enableEmoticonsInWidget(WidgetType.DAY, mAgendaEnabled.isChecked() || values.contains(String.valueOf(3)));
                enableEmoticonsInWidget(WidgetType.TASK, mTasksEnabled.isChecked() || values.contains(String.valueOf(6)));
                break;
            case "emoticons_agenda":
                boolean agendaEmoticonsEnabled = (boolean) newValue;
                mAgendaCalendarColorBehindEmoticon.setEnabled(agendaEmoticonsEnabled);
                // Unticking agenda emoticons also clears and disables the colour option behind
                // them.
                if (!agendaEmoticonsEnabled)
                    mAgendaCalendarColorBehindEmoticon.setChecked(false);
                // The views selection read here is the stored one, since the list itself is not
                // being changed.
                enableEmoticonsInWidget(WidgetType.AGENDA, agendaEmoticonsEnabled || mViews.getValues().contains(String.valueOf(4)));
                enableEmoticonsInWidget(WidgetType.DAY, agendaEmoticonsEnabled || mViews.getValues().contains(String.valueOf(3)));
                break;
            case "emoticons_tasks":
                boolean tasksEmoticonsEnabled = (boolean) newValue;
                mTasksCalendarColorBehindEmoticon.setEnabled(tasksEmoticonsEnabled);
                if (!tasksEmoticonsEnabled)
                    mTasksCalendarColorBehindEmoticon.setChecked(false);
                enableEmoticonsInWidget(WidgetType.TASK, tasksEmoticonsEnabled || mViews.getValues().contains(String.valueOf(6)));
                break;
        }

        return true;
    }

    /**
     * togglePreferences is true for user clicks on the main switch, ticking or unticking the
     * agenda and tasks checkboxes; at screen start it is false, so their stored states are kept.
     */
    private void enablePreferences(boolean enable, boolean togglePreferences) {
        mAgendaEnabled.setEnabled(enable);
        mTasksEnabled.setEnabled(enable);
        mMonthEnabled.setEnabled(enable);
        mViews.setEnabled(enable);
        // Each colour option's enabled state follows that of its own checkbox.
        mAgendaCalendarColorBehindEmoticon.setEnabled(mAgendaEnabled.isEnabled());
        mTasksCalendarColorBehindEmoticon.setEnabled(mTasksEnabled.isEnabled());

        if (togglePreferences) {
            mAgendaEnabled.setChecked(enable);
            mTasksEnabled.setChecked(enable);
        }

        // Turning emoticons off always clears the month and colour options, whether or not
        // togglePreferences is set.
        if (!enable) {
            mMonthEnabled.setChecked(false);
            mAgendaCalendarColorBehindEmoticon.setChecked(false);
            mTasksCalendarColorBehindEmoticon.setChecked(false);
        }
    }

    /**
     * Reads, updates and writes back the stored properties of every widget of the given type;
     * widgets without stored properties are skipped.
     */
    private void enableEmoticonsInWidget(WidgetType widgetType, boolean isEnabledByView) {
        List<Integer> allWidgetIds = WidgetProvider.getAllWidgetIdsOfType(mActivity, widgetType);
        for (int widgetId : allWidgetIds) {
            WidgetProperties prop = SettingsHelper.Widget.getWidgetPreferences(mActivity, widgetId);
            if (prop != null) {
                // Emoticons are shown only when both the main switch and the view-specific
                // condition are on.
                final boolean showEmoticon = mEnabled.isChecked() && isEnabledByView;
                if (widgetType == WidgetType.MONTH) {
                    prop.setMonthShowEmoticon(showEmoticon);
                } else if (widgetType == WidgetType.WEEK) {
                    prop.setWeekShowEmoticon(showEmoticon);
                } else if (widgetType == WidgetType.DAYPRO) {
                    prop.setDayproShowEmoticon(showEmoticon);
                } else if (widgetType == WidgetType.AGENDA || widgetType == WidgetType.DAY || widgetType == WidgetType.TASK) {
                    // Switch the color box layout between 2 and 5 depending on whether emoticons are shown
                    if (showEmoticon && prop.getColorBoxLayout() == 2) {
                        prop.setColorBoxLayout(5);
                    } else if (!showEmoticon && prop.getColorBoxLayout() == 5) {
                        prop.setColorBoxLayout(2);
                    }
                }
                // Properties are written back even when nothing changed.
                SettingsHelper.Widget.setWidgetPreferences(mActivity, widgetId, prop);
            }
        }
    }
}
