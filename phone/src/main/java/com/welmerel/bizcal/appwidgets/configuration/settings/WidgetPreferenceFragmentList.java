/*
 * Provides the shared base for list-style widget configuration pages. mCurrentPageNumber selects
 * what each page builds. Page 0 holds filter and layout lists, page 1 the appearance rows with
 * colour choosers, and page 2 the display and button toggles. Each preference starts from a value
 * read out of mWidgetProperties. Every change flows back through onPreferenceChange,
 * setChosenColor, the header-divider click handler or the theme-chooser result, and each writes
 * into mWidgetProperties before calling updateWidgetPreview. setColorChooseViews re-reads all
 * colour rows after a theme switch or a colour reset, because both replace many colours at once.
 */
package com.welmerel.bizcal.appwidgets.configuration.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.ui.settings.AgendaPreferences;
import com.welmerel.bizcal.util.StoreUtil;

import java.util.Set;

/**
 * Abstract base; subclasses supply the page resource ids through onCreate(Bundle, int[]) and may
 * assign the protected preference fields that the change handler null-checks.
 */
public abstract class WidgetPreferenceFragmentList extends WidgetPreferenceFragment {

    /**
     * Assigned only by setupHeaderDivider; setColorChooseViews dereferences it for AGENDA and TASK
     * widgets without a null check, so that setup must have run before a theme change or colour
     * reset on those types.
     */
    protected CheckBox mCheckBoxHeaderDivider;
    /**
     * Not assigned in this class; when null, turning the start time off still stores the
     * start-time value but leaves the end time untouched.
     */
    protected CheckBoxPreference mCheckBoxPreferenceShowEndTime;
    /**
     * Enabled only while the colour-box layout is 1, 2 or 5; stays null unless a subclass assigns
     * it, in which case that enabling step is skipped.
     */
    protected CheckBoxPreference mCheckBoxPreferenceBirthdayBadge;
    /**
     * Assigned by setupAllDayIndicatorPreference; the all-day-indicator change handler does
     * nothing to it while null.
     */
    protected MultiSelectListPreference mPrefAllDayIndicator;

    /**
     * Set only on page 0; its value decides whether the show-full-title option is enabled.
     */
    public IntListPreference mPreferenceListLayout;
    /**
     * Set only on page 0, yet the list-layout case reads it without a null check, so a list-layout
     * change must come from a page where it exists.
     */
    public IntListPreference mPreferenceColorBoxLayout;

    /**
     * Loads the preference XML for the current page, then adds that page's programmatic
     * preferences. Entry mCurrentPageNumber of prefResIds picks the XML, and a 0 there means none;
     * with {a, 0, b} on page 1 nothing is loaded from XML. The array must be at least as long as
     * the highest page index used.
     */
    public void onCreate(Bundle savedInstanceState, int[] prefResIds) {
        super.onCreate(savedInstanceState);

        if (prefResIds != null) {
            int prefResId = prefResIds[mCurrentPageNumber];
            if (prefResId != 0) {
                addPreferencesFromResource(prefResId);
            }
        }

        // Each settings page adds its own set of preferences
        switch (mCurrentPageNumber) {
            // Display/content page: each addPreference call creates a preference keyed by the
            // string and seeded with the current property value.
            case 2:
                mActivity.mPreferenceShowFullTitle = (CheckBoxPreference) addPreference("appwidget_list_show_full_title", mWidgetProperties.isShowFullTitle());
                // Mirrors the list-layout handler: with layout 0 the full-title option is shown
                // disabled with an explanatory summary, otherwise enabled with an empty summary.
                if (mWidgetProperties.getListLayout() == 0) {
                    mActivity.mPreferenceShowFullTitle.setEnabled(false);
                    mActivity.mPreferenceShowFullTitle.setSummary(mActivity.getString(R.string.widget_show_full_title_sum));
                } else {
                    mActivity.mPreferenceShowFullTitle.setEnabled(true);
                    mActivity.mPreferenceShowFullTitle.setSummary("");
                }

                addPreference("appwidget_list_show_reminder", mWidgetProperties.isListShowReminder());
                addPreference("appwidget_list_show_location", mWidgetProperties.isListShowLocation());
                addPreference("appwidget_list_show_location_btn", mWidgetProperties.isListShowLocationButton());
                addPreference("appwidget_list_show_phone_btn", mWidgetProperties.isListShowPhoneButton());
                addPreference("appwidget_list_show_email_btn", mWidgetProperties.isListShowEmailButton());
                addPreference("appwidget_list_show_url_btn", mWidgetProperties.isListShowUrlButton());
                addPreference("appwidget_list_show_postpone_btn", mWidgetProperties.isListShowPostponeButton());
                addPreference("appwidget_list_show_linked_contact", mWidgetProperties.isListShowLinkedContactButton());

                addPreference("appwidget_task_hide_completed", mWidgetProperties.isHideCompletedTasks());

                addPreference("appwidget_date_show", mWidgetProperties.isDateShow());

                addPreference("appwidget_button_new_event_task", mWidgetProperties.isShowEventTaskButton());
                addPreference("appwidget_button_configuration", mWidgetProperties.isShowConfigurationButton());
                addPreference("appwidget_button_reload", mWidgetProperties.isShowReloadButton());

                addPreference("appwidget_size_colorbox", mWidgetProperties.getColorBoxSize());
                addPreference("appwidget_hide_task_checkbox", mWidgetProperties.isHideTaskCheckBox());

                // Font-size options exist only when pro features are not hidden; their change
                // cases in onPreferenceChange simply never fire otherwise.
                if (!StoreUtil.hideNotActivatedProFeatures()) {
                    addPreference("appwidget_font_title", mWidgetProperties.getFontSizeTitle());
                    addPreference("appwidget_font_time", mWidgetProperties.getFontSizeTime());
                }

                break;
            // Filter/layout page; the calendar and task list selection is also added only when pro
            // features are not hidden.
            case 0:
                if (!StoreUtil.hideNotActivatedProFeatures()) {
                    addPreferencesFromResource(R.xml.preferences_appwidget_calendarstasklists);
                    setupCalendarTaskListsPreferences();
                }

                addPreference("appwidget_hide_cancelled_events", mWidgetProperties.isHideCancelledEvents());
                // Both layout lists are kept in fields because a list-layout change rewrites the
                // colour-box layout value.
                mPreferenceListLayout = (IntListPreference) addPreference("appwidget_list_layout", mWidgetProperties.getListLayout());
                mPreferenceColorBoxLayout = (IntListPreference) addPreference("appwidget_colorbox_layout", mWidgetProperties.getColorBoxLayout());
                setupDateStartsPref();
                addPreference("appwidget_hide_event_visibility", mWidgetProperties.getEventVisibility());
                // The hide-all-day list gets its entries filled in after creation rather than from
                // XML.
                IntListPreference allDayPref = (IntListPreference) addPreference("appwidget_hide_allday", mWidgetProperties.getHideAllDay());
                fillHideAllDayListEntries(allDayPref);
                // Also pushes the stored indicator set through onPreferenceChange once, which sets
                // the summary and refreshes the preview.
                setupAllDayIndicatorPreference();

                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view; only page 1 gets extra appearance rows added here.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Appearance page: theme chooser and transparency are always set up; colour rows only when
        // pro features are not hidden.
        if (mCurrentPageNumber == 1) {
            setupThemeChoosePreference(view, mActivity);
            setupBackgroundTransparencyPref(view);
            if (!StoreUtil.hideNotActivatedProFeatures()) {
                setupColorizeTitle(view);

                // The row is shown half transparent when widget theming is not enabled, as a hint
                // that its choosers are locked.
                mLayoutRow1 = view.findViewById(R.id.appwidget_appearance_row1);
                mLayoutRow1.setAlpha(mIsWidgetThemingEnabled ? 1.0f : 0.5f);
                mLayoutRow1.setVisibility(View.VISIBLE);
                // Four colour items are inflated without attaching them, and each is passed with
                // the row to setupColorChoosePreference along with its label, current colour and
                // key.
                ViewGroup vg1 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);
                ViewGroup vg2 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);
                ViewGroup vg3 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);
                ViewGroup vg4 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);

                // Agenda widgets label the background colour with the header string; every other
                // list widget uses the generic background label.
                if (this instanceof WidgetPreferenceFragmentListAgenda) {
                    setupColorChoosePreference(mLayoutRow1, vg1, R.string.widget_prefs_header, mWidgetProperties.getColorBackground(), "appwidget_color_background");
                } else {
                    setupColorChoosePreference(mLayoutRow1, vg1, R.string.widget_theme_color_background, mWidgetProperties.getColorBackground(), "appwidget_color_background");
                }
                setupColorChoosePreference(mLayoutRow1, vg2, R.string.widget_theme_color_current_date, mWidgetProperties.getColorTextDate(), "appwidget_color_text_date");
                setupColorChoosePreference(mLayoutRow1, vg3, R.string.widget_theme_color_title, mWidgetProperties.getColorTextTitle(), "appwidget_color_text_title");
                setupColorChoosePreference(mLayoutRow1, vg4, R.string.widget_theme_color_time, mWidgetProperties.getColorTextTimeAndLocation(), "appwidget_color_text_time_and_location");

                // Pro settings setup runs after the colour row exists.
                setupProSettingsPref(view);
            } else {
                // Without the pro section the two divider views would separate nothing, so they
                // are hidden.
                view.findViewById(R.id.appwidget_preference_transparency_divider).setVisibility(View.GONE);
                view.findViewById(R.id.appwidget_preference_dim_background_divider).setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Dispatches on the preference key; each case casts newValue to the type the setter
        // expects (Boolean, Integer or Set), so a preference of a different type under one of
        // these keys would throw ClassCastException. Filter-like keys pass true as the last
        // updateWidgetPreview argument, and layout, button, colour and font keys pass false.
        switch (preference.getKey()) {
            case "appwidget_hide_cancelled_events":
                mWidgetProperties.setHideCancelledEvents((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);
                return true;
            // Stored without refreshing the preview.
            case "appwidget_date_starts":
                mWidgetProperties.setDateStarts((Integer) newValue);
                return true;
            case "appwidget_list_layout":
                int listLayout = (Integer) newValue;
                mWidgetProperties.setListLayout(listLayout);
                // Layout 0 forces the colour-box layout to 1 unless it is 0 or 5. The change is
                // then fed back through this method, so the property and the birthday-badge state
                // follow it; colour box 3 becomes 1, and the badge is enabled.
                if (listLayout == 0) {
                    if (mPreferenceColorBoxLayout.getValue() != 0 && mPreferenceColorBoxLayout.getValue() != 5) {
                        mPreferenceColorBoxLayout.setValue(1);
                        onPreferenceChange(mPreferenceColorBoxLayout, mPreferenceColorBoxLayout.getValue());
                    }
                    if (mActivity.mPreferenceShowFullTitle != null) {
                        mActivity.mPreferenceShowFullTitle.setEnabled(false);
                        mActivity.mPreferenceShowFullTitle.setSummary(mActivity.getString(R.string.widget_show_full_title_sum));
                    }
                } else if (listLayout > 0) {
                    if (mPreferenceColorBoxLayout.getValue() != 0 && mPreferenceColorBoxLayout.getValue() != 5) {
                        mPreferenceColorBoxLayout.setValue(mWidgetProperties.getWidgetType() == WidgetType.TASK ? 4 : 2);
                        onPreferenceChange(mPreferenceColorBoxLayout, mPreferenceColorBoxLayout.getValue());
                    }
                    if (mActivity.mPreferenceShowFullTitle != null) {
                        mActivity.mPreferenceShowFullTitle.setEnabled(true);
                        mActivity.mPreferenceShowFullTitle.setSummary("");
                    }
                }
                // Runs after any nested colour-box refresh, so the preview ends with both new
                // values.
                updateWidgetPreview(preference, newValue, false);
                return true;
            case "appwidget_colorbox_layout":
                int colorBoxLayout = (Integer) newValue;
                mWidgetProperties.setColorBoxLayout(colorBoxLayout);
                if (mCheckBoxPreferenceBirthdayBadge != null) {
                    // Badge allowed for colour-box layouts 1, 2 and 5 only; 0, 3 and 4 disable it.
                    mCheckBoxPreferenceBirthdayBadge.setEnabled(colorBoxLayout == 1 || colorBoxLayout == 2 || colorBoxLayout == 5);
                }
                updateWidgetPreview(preference, newValue, false);
                return true;
            case "appwidget_hide_event_visibility":
                mWidgetProperties.setEventVisibility((Integer) newValue);
                updateWidgetPreview(preference, newValue, true);
                return true;
            case "appwidget_hide_allday":
                mWidgetProperties.setHideAllDay((Integer) newValue);
                updateWidgetPreview(preference, newValue, true);
                return true;
            case "appwidget_widget_allday_indicators":
                // Only a Set is accepted, and only once the indicator preference exists; the
                // summary is set before the value is stored.
                if (newValue instanceof Set && mPrefAllDayIndicator != null) {
                    AgendaPreferences.setSummary(mActivity, mPrefAllDayIndicator, (Set) newValue);
                    mWidgetProperties.setAllDayIndicators((Set<String>) newValue);
                }
                updateWidgetPreview(preference, newValue, true);
                // Unlike the other cases this breaks out, so the result comes from the parent
                // handler call after the switch.
                break;
            case "appwidget_list_show_subtasks":
                mWidgetProperties.setShowSubTask((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);
                return true;
            case "appwidget_list_show_full_title":
                mWidgetProperties.setShowFullTitle((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_reminder":
                mWidgetProperties.setListShowReminder((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_location":
                mWidgetProperties.setListShowLocation((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_location_btn":
                mWidgetProperties.setListShowLocationButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_phone_btn":
                mWidgetProperties.setListShowPhoneButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_email_btn":
                mWidgetProperties.setListShowEmailButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_url_btn":
                mWidgetProperties.setListShowUrlButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_postpone_btn":
                mWidgetProperties.setListShowPostponeButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_linked_contact":
                mWidgetProperties.setListShowLinkedContactButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_start_time":
                // Turning the start time off also disables, unchecks and clears the end time; the
                // property is cleared here too rather than relying on setChecked to report the
                // change.
                boolean listShowStartTime = (Boolean) newValue;
                mWidgetProperties.setListShowStartTime(listShowStartTime);
                if (mCheckBoxPreferenceShowEndTime != null) {
                    mCheckBoxPreferenceShowEndTime.setEnabled(listShowStartTime);
                    if (!listShowStartTime) {
                        mCheckBoxPreferenceShowEndTime.setChecked(false);
                        mWidgetProperties.setListShowEndTime(false);
                    }
                }
                updateWidgetPreview(preference, newValue, false);
                return true;
            case "appwidget_list_show_end_time":
                mWidgetProperties.setListShowEndTime((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_empty_days":
                mWidgetProperties.setShowEmptyDays((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_list_show_multiday_items_new":
                mWidgetProperties.setShowMultiDayItems((Integer) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_list_indent_header":
                mWidgetProperties.setIndentHeader((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_size_colorbox":
                mWidgetProperties.setColorBoxSize((Integer) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_task_hide_completed":
                mWidgetProperties.setHideCompletedTasks((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_task_show_nodue":
                mWidgetProperties.setShowNodueTasks((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_task_show_overdue":
                mWidgetProperties.setShowOverdueTasks((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_hide_task_checkbox":
                mWidgetProperties.setHideTaskCheckBox((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_date_show":
                mWidgetProperties.setDateShow((Boolean) newValue);
                // A tap on the date is only configurable while the date is shown; the preference
                // is owned by the activity and may be null.
                if (mActivity.mPrefClickOnDateStarts != null) {
                    mActivity.mPrefClickOnDateStarts.setEnabled((Boolean) newValue);
                }
                updateWidgetPreview(preference, newValue, false);
                return true;
            case "appwidget_show_weeknumbers":
                mWidgetProperties.setShowWeekNumbers((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_button_new_event_task":
                mWidgetProperties.setShowEventTaskButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_button_configuration":
                mWidgetProperties.setShowConfigurationButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_button_new_event_task_voiceinput":
                mWidgetProperties.setShowVoiceInputButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_button_new_task":
                mWidgetProperties.setShowTaskButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_show_header_add_btn":
                mWidgetProperties.setShowHeaderAddButtons((Boolean) newValue);
                updateWidgetPreview(preference, newValue, true);

                return true;
            case "appwidget_button_reload":
                mWidgetProperties.setShowReloadButton((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_font_day":
                mWidgetProperties.setFontSizeDay((Integer) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_font_title":
                mWidgetProperties.setFontSizeTitle((Integer) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_font_time":
                mWidgetProperties.setFontSizeTime((Integer) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_colorbox_birthday_badge":
                mWidgetProperties.setColorBoxBirthdayBadge((Boolean) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;
            case "appwidget_list_dateformat":
                mWidgetProperties.setDateFormat((Integer) newValue);
                updateWidgetPreview(preference, newValue, false);

                return true;

            // Keys not listed here are left to the parent fragment.
            default:
                return super.onPreferenceChange(preference, newValue);
        }
        // Reached only from the all-day-indicator case, the only one that breaks instead of
        // returning.
        return super.onPreferenceChange(preference, newValue);
    }

    @Override
    protected void setChosenColor(String key, String buttonText, int color) {
        if (key != null && mKeyViewMap != null) {
            setupColorChooseView(mKeyViewMap.get(key), buttonText, color, key);

            switch (key) {
                case "appwidget_color_divider":
                    mWidgetProperties.setColorDivider(color);
                    break;
                case "appwidget_color_list_background":
                    mWidgetProperties.setColorListBackground(color);
                    break;
                case "appwidget_color_background":
                    mWidgetProperties.setColorBackground(color);
                    break;
                case "appwidget_color_text_date":
                    mWidgetProperties.setColorTextDate(color);
                    break;
                case "appwidget_color_text_listheader":
                    // The list header colour is stored only for agenda and task widgets; for other
                    // types only the row changes.
                    if (mWidgetProperties.getWidgetType() == WidgetType.AGENDA || mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                        mWidgetProperties.setColorTextListHeader(color);
                    }
                    break;
                case "appwidget_color_background_today_list":
                    mWidgetProperties.setColorBackgroundTodayList(color);
                    break;
                case "appwidget_color_text_title":
                    mWidgetProperties.setColorTextTitle(color);
                    break;
                case "appwidget_color_text_days_ahead":
                    // Days-ahead text colour applies only to day widgets.
                    if (mWidgetProperties.getWidgetType() == WidgetType.DAY) {
                        mWidgetProperties.setColorTextDaysAhead(color);
                    }
                    break;
                case "appwidget_color_text_time_and_location":
                    mWidgetProperties.setColorTextTimeAndLocation(color);
                    break;
                case "appwidget_color_buttons":
                    mWidgetProperties.setColorButtons(color);
                    break;
            }
            // One preview refresh covers whichever colour was stored.
            updateWidgetPreview(null, null, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the theme chooser
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing position extra defaults to theme 0.
                int themePosition = data.getIntExtra("selected_position", 0);
                // Reselecting the current theme changes nothing. A new theme is stored first, then
                // the summary, transparency bar and colour rows are re-read from the properties,
                // because the theme replaces those values.
                if (themePosition != mWidgetProperties.getTheme()) {
                    mWidgetProperties.setTheme(themePosition, getActivity());
                    updateThemeSummary();
                    if (mPrefSeekBarTransparency != null) {
                        mPrefSeekBarTransparency.setValue(mWidgetProperties.getBackgroundTransparency());
                    }
                    setColorChooseViews();
                    updateWidgetPreview(null, null, false);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void resetColorChooseValues() {
        mWidgetProperties.resetDefaultColorsForCurrentTheme(getContext());
        mPrefSeekBarTransparency.setValue(mWidgetProperties.getBackgroundTransparency());

        setColorChooseViews();
    }

    /**
     * Redraws every colour row from mWidgetProperties; skipped entirely when no rows have been
     * registered. Rows common to all list widgets come first, then the rows only agenda/task or
     * day widgets carry.
     */
    private void setColorChooseViews() {
        if (mKeyViewMap != null && !mKeyViewMap.isEmpty()) {
            setupColorChooseView(
                    mKeyViewMap.get("appwidget_color_background"),
                    getString(R.string.widget_theme_color_background),
                    mWidgetProperties.getColorBackground(),
                    "appwidget_color_background"
            );

            setupColorChooseView(
                    mKeyViewMap.get("appwidget_color_divider"),
                    getString(R.string.widget_theme_color_lines),
                    mWidgetProperties.getColorDivider(),
                    "appwidget_color_divider"
            );

            setupColorChooseView(
                    mKeyViewMap.get("appwidget_color_text_date"),
                    getString(R.string.widget_theme_color_current_date),
                    mWidgetProperties.getColorTextDate(),
                    "appwidget_color_text_date"
            );

            setupColorChooseView(
                    mKeyViewMap.get("appwidget_color_text_title"),
                    getString(R.string.widget_theme_color_title),
                    mWidgetProperties.getColorTextTitle(),
                    "appwidget_color_text_title"
            );

            setupColorChooseView(
                    mKeyViewMap.get("appwidget_color_text_time_and_location"),
                    getString(R.string.widget_theme_color_time),
                    mWidgetProperties.getColorTextTimeAndLocation(),
                    "appwidget_color_text_time_and_location"
            );

            setupColorChooseView(
                    mKeyViewMap.get("appwidget_color_buttons"),
                    getString(R.string.widget_theme_color_buttons),
                    mWidgetProperties.getColorButtons(),
                    "appwidget_color_buttons"
            );

            setupColorChooseView(
                    mKeyViewMap.get("appwidget_color_list_background"),
                    getString(R.string.widget_theme_color_list),
                    mWidgetProperties.getColorListBackground(),
                    "appwidget_color_list_background"
            );

            // Assumes the colorize-title checkbox was already set up by setupColorizeTitle.
            mCheckBoxColorizeTitle.setChecked(mWidgetProperties.getColorizeTitle());

            // Agenda and task widgets also have a day-header colour, a today-background colour and
            // the header-divider checkbox, the last requiring setupHeaderDivider to have run.
            if (mWidgetProperties.getWidgetType() == WidgetType.AGENDA || mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                setupColorChooseView(
                        mKeyViewMap.get("appwidget_color_text_listheader"),
                        getString(R.string.day),
                        mWidgetProperties.getColorTextListHeader(),
                        "appwidget_color_text_listheader"
                );

                setupColorChooseView(
                        mKeyViewMap.get("appwidget_color_background_today_list"),
                        getString(R.string.today),
                        mWidgetProperties.getColorBackgroundTodayList(),
                        "appwidget_color_background_today_list"
                );
                mCheckBoxHeaderDivider.setChecked(mWidgetProperties.getHeaderDivider());
            } else if (mWidgetProperties.getWidgetType() == WidgetType.DAY) {
                setupColorChooseView(
                        mKeyViewMap.get("appwidget_color_text_days_ahead"),
                        getString(R.string.widget_theme_color_days_ahead),
                        mWidgetProperties.getColorTextDaysAhead(),
                        "appwidget_color_text_days_ahead"
                );
            }
        }
    }

    /**
     * Builds the header-divider row, which is looked up by the id held in
     * WidgetProperties.PREFERENCE_KEY_HEADER_DIVIDER. Without theming the summary shows the pro
     * notice in the pro colour and the checkbox is disabled. The click handler decides whether to
     * toggle or open the pro dialog.
     */
    protected void setupHeaderDivider(View rootView) {
        LinearLayout prefLayoutDividerColor = rootView.findViewById(WidgetProperties.PREFERENCE_KEY_HEADER_DIVIDER);
        TextView textViewColor = prefLayoutDividerColor.findViewById(R.id.appwidget_title);

        textViewColor.setText(getString(R.string.widget_prefs_header_divider));
        TextView textViewColorSummary = prefLayoutDividerColor.findViewById(R.id.appwidget_summary);
        textViewColorSummary.setText(getString(mIsWidgetThemingEnabled ? R.string.widget_prefs_header_divider_summary : R.string.pro_feature));

        if (!mIsWidgetThemingEnabled) {
            textViewColorSummary.setTextColor(ContextCompat.getColor(mActivity, R.color.color_pro));
        }

        mCheckBoxHeaderDivider = prefLayoutDividerColor.findViewById(R.id.appwidget_preference_checkbox);

        mCheckBoxHeaderDivider.setEnabled(mIsWidgetThemingEnabled);
        mCheckBoxHeaderDivider.setChecked(mWidgetProperties.getHeaderDivider());

        prefLayoutDividerColor.setVisibility(View.VISIBLE);

        // The whole row is the click target; with theming on it toggles the checkbox, stores the
        // new state and refreshes the preview.
        prefLayoutDividerColor.setOnClickListener(v -> {
            if (mIsWidgetThemingEnabled) {
                mCheckBoxHeaderDivider.setChecked(!mCheckBoxHeaderDivider.isChecked());
                mWidgetProperties.setHeaderDivider(mCheckBoxHeaderDivider.isChecked());
                updateWidgetPreview(null, null, false);
            } else {
                openProDialog();
            }
        });
    }

    /**
     * Fills the all-day-indicator multi-select: entry values "0" and "1" pair with the two display
     * entries by position. The current set comes from the properties, and this fragment becomes
     * the change listener. The final onPreferenceChange call applies the stored set once, so the
     * summary is correct before any user change.
     */
    protected void setupAllDayIndicatorPreference() {
        mPrefAllDayIndicator = (MultiSelectListPreference) findPreference("appwidget_widget_allday_indicators");
        String[] alldayIndicatorEntries = getResources().getStringArray(R.array.agenda_allday_indicator_entries);
        // The two entry strings are format patterns; they are filled only when the array has
        // exactly two items.
        if (alldayIndicatorEntries.length == 2) {
            // The first entry's placeholder becomes the quoted short 24-hour label, the second's
            // the quoted all-day label.
            alldayIndicatorEntries[0] = String.format(alldayIndicatorEntries[0], "\"" + getString(R.string.twentyfour) +  getString(R.string.hour_short) + "\"");
            alldayIndicatorEntries[1] = String.format(alldayIndicatorEntries[1], "\"" + getString(R.string.all_day) + "\"");
        }
        String[] alldayIndicatorValues = {"0", "1"};
        mPrefAllDayIndicator.setEntries(alldayIndicatorEntries);
        mPrefAllDayIndicator.setEntryValues(alldayIndicatorValues);
        mPrefAllDayIndicator.setValues(mWidgetProperties.getAllDayIndicatorsSet());
        mPrefAllDayIndicator.setOnPreferenceChangeListener(this);
        onPreferenceChange(mPrefAllDayIndicator, mWidgetProperties.getAllDayIndicatorsSet());
    }
}
