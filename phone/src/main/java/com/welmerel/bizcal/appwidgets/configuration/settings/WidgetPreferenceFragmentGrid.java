/*
 * Builds the pages of a widget settings screen and writes each user change into the shared
 * mWidgetProperties object, redrawing the widget preview after most changes. onCreate adds
 * preference XML and values for pages 0 and 2, while onCreateView builds page 1 by hand as rows of
 * color preview views and checkbox rows. User input returns through onPreferenceChange,
 * setChosenColor, onActivityResult and the row click listeners, which all store into
 * mWidgetProperties first. setColorChooseViews and enableDisableWeekdayColorViews then read values
 * back out to refresh the color views, checkboxes and row dimming, so bulk changes such as a theme
 * switch update the properties before the views. The page views, mKeyViewMap and the two checkbox
 * fields must exist before those refresh methods touch them.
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
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.view.OverlayImageView;
import com.welmerel.languageparsing.LanguageParser;

/**
 * Abstract, so only a subclass is ever instantiated. onCreate(Bundle, int[]) takes one preference
 * XML resource per page, indexed by mCurrentPageNumber. Keys that are not handled here fall
 * through to WidgetPreferenceFragment.
 */
public abstract class WidgetPreferenceFragmentGrid extends WidgetPreferenceFragment {

    /**
     * Assigned in setupDimBackgroundPref and null before that. setColorChooseViews reads it
     * without a check for MONTH widgets, so the dim background row must be set up before colors
     * are refreshed on such a widget.
     */
    protected CheckBox mCheckBoxDimBackground;
    /**
     * Assigned in setupWeekdayBackgroundPref. setColorChooseViews and
     * enableDisableWeekdayColorViews use it without a null check, so that row must be set up
     * before either runs for MONTH or WEEK widgets.
     */
    protected CheckBox mCheckBoxIndividualWeekdayBackground;
    /**
     * Row 5 holds the Monday to Thursday color views and row 6 the Friday to Sunday ones. Both are
     * assigned only on page 1 for MONTH and WEEK widgets when pro features are shown, and stay
     * null otherwise, which is why enableDisableWeekdayColorViews checks them.
     */
    private LinearLayout mLayoutRow5;
    private LinearLayout mLayoutRow6;

    /**
     * An overload rather than the framework callback, so its caller supplies the page's XML array.
     * Page 0 gets calendar and content options, page 2 gets display and button options, and page 1
     * is filled in onCreateView instead.
     */
    public void onCreate(Bundle savedInstanceState, int[] preferenceFilesArray) {
        super.onCreate(savedInstanceState);

        if (preferenceFilesArray != null) {
            // The array is indexed by page number, so it needs an entry for every page that
            // reaches this point. An entry of 0 means the page has no XML of its own: with
            // {R.xml.a, 0, R.xml.b}, page 1 adds nothing here.
            int resId = preferenceFilesArray[mCurrentPageNumber];
            if (resId != 0) {
                addPreferencesFromResource(resId);
            }
        }

        if (mCurrentPageNumber == 0) {
            // The calendar and task-list preferences are added only when pro features are not
            // hidden. Their setup runs only in that branch, after their XML exists.
            if (!StoreUtil.hideNotActivatedProFeatures()) {
                addPreferencesFromResource(R.xml.preferences_appwidget_calendarstasklists);
                setupCalendarTaskListsPreferences();
            }
            setupDateStartsPref();
            // Each addPreference call pairs a key with its current value from mWidgetProperties.
            // When the user changes that preference, the new value arrives in onPreferenceChange
            // under the same key.
            addPreference("appwidget_month_shrink_content", mWidgetProperties.isShrinkContent());
            addPreference("appwidget_hide_cancelled_events", mWidgetProperties.isHideCancelledEvents());
        } else if (mCurrentPageNumber == 2) {
            addPreference("appwidget_show_start_time", mWidgetProperties.isShowStartTime());
            addPreference("appwidget_show_prevnext_icons_list", mWidgetProperties.getShowPrevNextList());
            addPreference("appwidget_task_hide_completed", mWidgetProperties.isHideCompletedTasks());
            addPreference("appwidget_date_show", mWidgetProperties.isDateShow());

            addPreference("appwidget_button_new_event_task", mWidgetProperties.isShowEventTaskButton());
            addPreference("appwidget_button_new_task", mWidgetProperties.isShowTaskButton());
            // The voice input button option stays only when the device language is supported and
            // voice input is available on this activity.
            if (LanguageParser.isSupportedVoiceInputLanguage() && LanguageParser.isVoiceInputAvailable(mActivity)) {
                addPreference("appwidget_button_new_event_task_voiceinput", mWidgetProperties.isShowVoiceInputButton());
            } else {
                // Otherwise the option is removed from its button category, so its case in
                // onPreferenceChange is never reached on this device.
                removePreferenceInCategory("appwidget_grid_widget_pref_category_buttons", "appwidget_button_new_event_task_voiceinput");
            }
            addPreference("appwidget_button_configuration", mWidgetProperties.isShowConfigurationButton());
            addPreference("appwidget_button_reload", mWidgetProperties.isShowReloadButton());
            addPreference("appwidget_colorize_days", mWidgetProperties.getShowColorizeDays());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate preference fragment
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Page 1 is the appearance page: theme, transparency and, for some types, hand-built color
        // rows instead of XML preferences.
        if (mCurrentPageNumber == 1) {
            // set up color preferences
            setupThemeChoosePreference(rootView, mActivity);
            setupBackgroundTransparencyPref(rootView);

            // Color rows are built only when pro features are shown, and only for MONTH and WEEK.
            // Other types, such as DAYPRO, get nothing beyond theme and transparency from this
            // method.
            if (!StoreUtil.hideNotActivatedProFeatures()) {
                if (mWidgetProperties.getWidgetType() == WidgetType.MONTH || mWidgetProperties.getWidgetType() == WidgetType.WEEK) {
                    mLayoutRow1 = (LinearLayout) rootView.findViewById(R.id.appwidget_appearance_row1);
                    // The row stays visible but at half alpha when theming is disabled. The same
                    // rule is applied to rows 2, 5 and 6 below.
                    mLayoutRow1.setAlpha(mIsWidgetThemingEnabled ? 1 : 0.5f);
                    mLayoutRow1.setVisibility(View.VISIBLE);

                    // add four views to the row
                    ViewGroup layoutItem1 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);
                    ViewGroup layoutItem2 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);
                    ViewGroup layoutItem3 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);
                    ViewGroup layoutItem4 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow1, false);
                    // Each item gets a label, the current color from mWidgetProperties and the key
                    // under which setChosenColor stores a newly picked color.
                    setupColorChoosePreference(mLayoutRow1, layoutItem1, R.string.widget_theme_color_background, mWidgetProperties.getColorBackground(), "appwidget_color_background");
                    setupColorChoosePreference(mLayoutRow1, layoutItem2, R.string.widget_theme_color_current_date, mWidgetProperties.getColorTextDate(), "appwidget_color_text_date");
                    setupColorChoosePreference(mLayoutRow1, layoutItem3, R.string.widget_theme_color_text_weekdays, mWidgetProperties.getColorTextWeekdays(), "appwidget_color_text_weekdays");
                    setupColorChoosePreference(mLayoutRow1, layoutItem4, R.string.today, mWidgetProperties.getColorBackgroundToday(), "appwidget_color_background_today");

                    mLayoutRow2 = (LinearLayout) rootView.findViewById(R.id.appwidget_appearance_row2);
                    mLayoutRow2.setAlpha(mIsWidgetThemingEnabled ? 1 : 0.5f);

                    ViewGroup layoutItem5 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow2, false);
                    ViewGroup layoutItem6 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow2, false);
                    setupColorChoosePreference(mLayoutRow2, layoutItem5, R.string.widget_theme_color_lines, mWidgetProperties.getColorDivider(), "appwidget_color_divider");
                    setupColorChoosePreference(mLayoutRow2, layoutItem6, R.string.widget_theme_color_buttons, mWidgetProperties.getColorButtons(), "appwidget_color_buttons");

                    // individual weekday background colors
                    LinearLayout individualWeekdaysLayout = (LinearLayout) rootView.findViewById(R.id.appwidget_background_colors_weekdays);
                    // The weekday block is made visible only in this branch, so it stays hidden
                    // for the other paths.
                    individualWeekdaysLayout.setVisibility(View.VISIBLE);

                    mLayoutRow5 = (LinearLayout) rootView.findViewById(R.id.appwidget_appearance_row5);
                    mLayoutRow5.setAlpha(mIsWidgetThemingEnabled ? 1 : 0.5f);

                    // add four views to the row
                    ViewGroup layoutItem7 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow5, false);
                    ViewGroup layoutItem8 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow5, false);
                    ViewGroup layoutItem9 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow5, false);
                    ViewGroup layoutItem10 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow5, false);
                    // Weekday items pass a short label plus the full day name as the extra last
                    // argument. Monday to Thursday fill row 5.
                    setupColorChoosePreference(mLayoutRow5, layoutItem7, R.string.monday_short, mWidgetProperties.getColorMonday(), "appwidget_color_monday", R.string.monday);
                    setupColorChoosePreference(mLayoutRow5, layoutItem8, R.string.tuesday_short, mWidgetProperties.getColorTuesday(), "appwidget_color_tuesday", R.string.tuesday);
                    setupColorChoosePreference(mLayoutRow5, layoutItem9, R.string.wednesday_short, mWidgetProperties.getColorWednesday(), "appwidget_color_wednesday", R.string.wednesday);
                    setupColorChoosePreference(mLayoutRow5, layoutItem10, R.string.thursday_short, mWidgetProperties.getColorThursday(), "appwidget_color_thursday", R.string.thursday);

                    mLayoutRow6 = (LinearLayout) rootView.findViewById(R.id.appwidget_appearance_row6);
                    mLayoutRow6.setAlpha(mIsWidgetThemingEnabled ? 1 : 0.5f);

                    ViewGroup layoutItem11 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow6, false);
                    ViewGroup layoutItem12 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow6, false);
                    ViewGroup layoutItem13 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow6, false);
                    ViewGroup layoutItem14 = (ViewGroup) inflater.inflate(R.layout.appwidget_preferences_appearance_color_item, mLayoutRow6, false);
                    // Friday to Sunday fill row 6.
                    setupColorChoosePreference(mLayoutRow6, layoutItem11, R.string.friday_short, mWidgetProperties.getColorFriday(), "appwidget_color_friday", R.string.friday);
                    setupColorChoosePreference(mLayoutRow6, layoutItem12, R.string.saturday_short, mWidgetProperties.getColorSaturday(), "appwidget_color_saturday", R.string.saturday);
                    setupColorChoosePreference(mLayoutRow6, layoutItem13, R.string.sunday_short, mWidgetProperties.getColorSunday(), "appwidget_color_sunday", R.string.sunday);
                    // The fourth slot of row 6 gets an invisible item, so the row has four items
                    // like row 5.
                    setupInvisibleColorChoosePreference(mLayoutRow6, layoutItem14);

                    // Runs only after rows 5 and 6 are assigned and the weekday items are set up.
                    // Its non-theming branch sets the rows' alpha without a null check, and its
                    // theming branch looks the weekday views up in mKeyViewMap.
                    setupWeekdayBackgroundPref(individualWeekdaysLayout);
                    setupProSettingsPref(rootView);
                }
            } else {
                // With pro features hidden, the dividers next to the transparency and dim
                // background preferences are hidden as well.
                rootView.findViewById(R.id.appwidget_preference_transparency_divider).setVisibility(View.GONE);
                rootView.findViewById(R.id.appwidget_preference_dim_background_divider).setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each handled key stores the new value and, except for two cases, redraws the preview.
        String preferenceKey = preference.getKey();

        // handle the grid widget settings, everything else goes to the superclass
        switch (preferenceKey) {
            // The start date is stored and accepted at once, without a preview redraw.
            case "appwidget_date_starts": {
                mWidgetProperties.setDateStarts((int) newValue);
                return true;
            }
            case "appwidget_show_start_time": {
                // The casts fix the value types. The preferences for boolean keys must deliver a
                // Boolean, and those for appwidget_show_prevnext_icons_list,
                // appwidget_colorize_days and appwidget_date_starts must deliver an Integer, or
                // the cast throws.
                mWidgetProperties.setShowStartTime((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_show_prevnext_icons_list": {
                mWidgetProperties.setShowPrevNextList((int) newValue);
                // The last argument to updateWidgetPreview is true only for this key,
                // appwidget_task_hide_completed and appwidget_hide_cancelled_events, and false for
                // the other redraws here.
                updateWidgetPreview(preference, newValue, true);
                break;
            }
            case "appwidget_task_hide_completed": {
                mWidgetProperties.setHideCompletedTasks((boolean) newValue);
                updateWidgetPreview(preference, newValue, true);
                break;
            }
            case "appwidget_weekday_bar": {
                mWidgetProperties.setShowWeekdayBar((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_show_weeknumbers": {
                mWidgetProperties.setShowWeekNumbers((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_button_new_event_task": {
                mWidgetProperties.setShowEventTaskButton((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_button_new_task": {
                mWidgetProperties.setShowTaskButton((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_button_new_event_task_voiceinput": {
                mWidgetProperties.setShowVoiceInputButton((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_button_configuration": {
                mWidgetProperties.setShowConfigurationButton((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_button_reload": {
                mWidgetProperties.setShowReloadButton((boolean) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_colorize_days": {
                mWidgetProperties.setShowColorizeDays((int) newValue);
                updateWidgetPreview(preference, newValue, false);
                break;
            }
            case "appwidget_month_shrink_content": {
                // Shrinking content is stored without redrawing the preview.
                mWidgetProperties.setShrinkContent((boolean) newValue);
                break;
            }
            case "appwidget_hide_cancelled_events": {
                mWidgetProperties.setHideCancelledEvents((boolean) newValue);
                updateWidgetPreview(preference, newValue, true);
                break;
            }
            default:
                // Any other key, including page 2's appwidget_date_show, which has no case here,
                // goes to the base class, and its result is returned unchanged.
                return super.onPreferenceChange(preference, newValue);
        }
        // Returning true accepts the new value under the androidx preference change contract.
        return true;
    }

    @Override
    protected void setChosenColor(String preferenceKey, String title, int color) {
        // nothing to update if mKeyViewMap is not initialized
        if (preferenceKey == null || mKeyViewMap == null) {
            return;
        }

        // The color view is redrawn first, and the property is stored after. For example, key
        // "appwidget_color_friday" with 0xFF00FF00 refreshes that view, calls setColorFriday, then
        // redraws the preview once.
        OverlayImageView colorPreview = mKeyViewMap.get(preferenceKey);
        // update color preferences
        setupColorChooseView(colorPreview, title, color, preferenceKey);

        // update widget properties
        switch (preferenceKey) {
            // The keys cover the month, week and DAYPRO color views alike. A key not listed
            // changes no property, but the preview below is still redrawn.
            case "appwidget_color_background":
                mWidgetProperties.setColorBackground(color);
                break;
            case "appwidget_color_text_date":
                mWidgetProperties.setColorTextDate(color);
                break;
            case "appwidget_color_divider":
                mWidgetProperties.setColorDivider(color);
                break;
            case "appwidget_color_buttons":
                mWidgetProperties.setColorButtons(color);
                break;
            case "appwidget_color_timeline":
                mWidgetProperties.setColorTimeline(color);
                break;
            case "appwidget_color_week_bg_timeline":
                mWidgetProperties.setColorWeekBGTimeline(color);
                break;
            case "appwidget_color_week_bg_footer":
                mWidgetProperties.setColorWeekBGFooter(color);
                break;
            case "appwidget_color_week_allday_area":
                mWidgetProperties.setColorWeekAllDay(color);
                break;
            case "appwidget_color_week_buttons_prevnext":
                mWidgetProperties.setColorWeekButtonsPrevNext(color);
                break;
            case "appwidget_color_week_hours":
                mWidgetProperties.setColorWeekHours(color);
                break;
            case "appwidget_color_text_weekdays":
                mWidgetProperties.setColorTextWeekdays(color);
                break;
            case "appwidget_color_text_daynumbers":
                mWidgetProperties.setColorTextDaynumbers(color);
                break;
            case "appwidget_color_monday":
                mWidgetProperties.setColorMonday(color);
                break;
            case "appwidget_color_tuesday":
                mWidgetProperties.setColorTuesday(color);
                break;
            case "appwidget_color_wednesday":
                mWidgetProperties.setColorWednesday(color);
                break;
            case "appwidget_color_thursday":
                mWidgetProperties.setColorThursday(color);
                break;
            case "appwidget_color_friday":
                mWidgetProperties.setColorFriday(color);
                break;
            case "appwidget_color_saturday":
                mWidgetProperties.setColorSaturday(color);
                break;
            case "appwidget_color_sunday":
                mWidgetProperties.setColorSunday(color);
                break;
            case "appwidget_color_background_today":
                mWidgetProperties.setColorBackgroundToday(color);
                break;
            case "appwidget_color_bg_daypro_sidebar":
                mWidgetProperties.setColorBackgroundDayProSidebar(color);
                break;
            case "appwidget_color_bg_daypro_day":
                mWidgetProperties.setColorBackgroundDayProDay(color);
                break;
            case "appwidget_color_text_daypro_headlines":
                mWidgetProperties.setColorDayProHeadlines(color);
                break;
            case "appwidget_color_text_daypro_text":
                mWidgetProperties.setColorDayProText(color);
                break;
        }
        // update widget preview
        updateWidgetPreview(null, null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1234 is handled here; other codes go to the base class. Its result
        // carries a theme index in the "selected_position" extra.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra yields index 0. Choosing the theme that is already set changes
                // nothing, so colors already customized under it are kept.
                int index = data.getIntExtra("selected_position", 0);
                // only perform if a new theme was chosen
                if (index != mWidgetProperties.getTheme()) {
                    // set theme
                    mWidgetProperties.setTheme(index, getActivity());
                    // update background transparency and colors
                    updateThemeSummary();
                    // The transparency seek bar may not exist on this page, so it is updated only
                    // when present. It is refreshed after setTheme so it shows the new theme's
                    // value.
                    if (mPrefSeekBarTransparency != null) {
                        mPrefSeekBarTransparency.setValue(mWidgetProperties.getBackgroundTransparency());
                    }
                    // The color views are refreshed from the updated properties before a single
                    // preview redraw.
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
        // Restores the current theme's default colors, then pushes the stored transparency and
        // colors back into the views. Unlike onActivityResult, this expects
        // mPrefSeekBarTransparency to be non-null.
        mWidgetProperties.resetDefaultColorsForCurrentTheme(getContext());
        mPrefSeekBarTransparency.setValue(mWidgetProperties.getBackgroundTransparency());
        setColorChooseViews();
    }

    private void setColorChooseViews() {
        // Does nothing when no color views were registered, for example on pages without color
        // rows.
        if (mKeyViewMap != null && !mKeyViewMap.isEmpty()) {
            // These four views are refreshed for every widget type.
            setupColorChooseView(mKeyViewMap.get("appwidget_color_background"), getString(R.string.widget_theme_color_background), mWidgetProperties.getColorBackground(), "appwidget_color_background");
            setupColorChooseView(mKeyViewMap.get("appwidget_color_text_date"), getString(R.string.widget_theme_color_current_date), mWidgetProperties.getColorTextDate(), "appwidget_color_text_date");
            setupColorChooseView(mKeyViewMap.get("appwidget_color_buttons"), getString(R.string.widget_theme_color_buttons), mWidgetProperties.getColorButtons(), "appwidget_color_buttons");
            setupColorChooseView(mKeyViewMap.get("appwidget_color_divider"), getString(R.string.widget_theme_color_lines), mWidgetProperties.getColorDivider(), "appwidget_color_divider");
            // MONTH and WEEK add the weekday text, today and seven weekday views, plus the weekday
            // checkbox sync.
            if (mWidgetProperties.getWidgetType() == WidgetType.MONTH || mWidgetProperties.getWidgetType() == WidgetType.WEEK) {
                setupColorChooseView(mKeyViewMap.get("appwidget_color_text_weekdays"), getString(R.string.widget_theme_color_text_weekdays), mWidgetProperties.getColorTextWeekdays(), "appwidget_color_text_weekdays");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_background_today"), getString(R.string.today), mWidgetProperties.getColorBackgroundToday(), "appwidget_color_background_today");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_monday"), getString(R.string.monday_short), mWidgetProperties.getColorMonday(), "appwidget_color_monday");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_tuesday"), getString(R.string.tuesday_short), mWidgetProperties.getColorTuesday(), "appwidget_color_tuesday");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_wednesday"), getString(R.string.wednesday_short), mWidgetProperties.getColorWednesday(), "appwidget_color_wednesday");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_thursday"), getString(R.string.thursday_short), mWidgetProperties.getColorThursday(), "appwidget_color_thursday");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_friday"), getString(R.string.friday_short), mWidgetProperties.getColorFriday(), "appwidget_color_friday");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_saturday"), getString(R.string.saturday_short), mWidgetProperties.getColorSaturday(), "appwidget_color_saturday");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_sunday"), getString(R.string.sunday_short), mWidgetProperties.getColorSunday(), "appwidget_color_sunday");
                // This also resyncs the weekday checkbox, and with theming the dimming of the
                // weekday rows, to the current theme's value.
                if (mIsWidgetThemingEnabled) {
                    enableDisableWeekdayColorViews();
                } else {
                    mCheckBoxIndividualWeekdayBackground.setChecked(mWidgetProperties.getUseIndividualWeekdaysBackground());
                }
            } else if (mWidgetProperties.getWidgetType() == WidgetType.DAYPRO) {
                setupColorChooseView(mKeyViewMap.get("appwidget_color_bg_daypro_sidebar"), getString(R.string.widget_theme_color_background_sidebar), mWidgetProperties.getColorBackgroundDayProSidebar(), "appwidget_color_bg_daypro_sidebar");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_bg_daypro_day"), getString(R.string.day), mWidgetProperties.getColorBackgroundDayProDay(), "appwidget_color_bg_daypro_day");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_text_daypro_headlines"), getString(R.string.widget_theme_color_headlines), mWidgetProperties.getColorDayProHeadlines(), "appwidget_color_text_daypro_headlines");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_text_daypro_text"), getString(R.string.pref_ui_fontsize_month_text), mWidgetProperties.getColorDayProText(), "appwidget_color_text_daypro_text");
            }
            // A second, independent chain by type. WEEK totals 4 + 9 + 6 = 19 view refreshes,
            // MONTH totals 4 + 9 + 1 = 14 plus the dim checkbox, and DAYPRO totals 4 + 4 + 6 = 14.
            if (mWidgetProperties.getWidgetType() == WidgetType.MONTH) {
                // Needs mCheckBoxDimBackground, which is only assigned by setupDimBackgroundPref.
                mCheckBoxDimBackground.setChecked(mWidgetProperties.getDimBackground());
                setupColorChooseView(mKeyViewMap.get("appwidget_color_text_daynumbers"), getString(R.string.widget_theme_color_text_daynumbers), mWidgetProperties.getColorTextDaynumbers(), "appwidget_color_text_daynumbers");
            } else if (mWidgetProperties.getWidgetType() == WidgetType.WEEK || mWidgetProperties.getWidgetType() == WidgetType.DAYPRO) {
                setupColorChooseView(mKeyViewMap.get("appwidget_color_week_allday_area"), getString(R.string.widget_theme_color_allday), mWidgetProperties.getColorWeekAllDay(), "appwidget_color_week_allday_area");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_timeline"), getString(R.string.widget_theme_color_timeline), mWidgetProperties.getColorTimeline(), "appwidget_color_timeline");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_week_bg_timeline"), getString(R.string.widget_theme_color_hours), mWidgetProperties.getColorWeekBGTimeline(), "appwidget_color_week_bg_timeline");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_week_hours"), getString(R.string.widget_theme_color_bg_hours), mWidgetProperties.getColorWeekHours(), "appwidget_color_week_hours");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_week_bg_footer"), getString(R.string.widget_theme_color_footer), mWidgetProperties.getColorWeekBGFooter(), "appwidget_color_week_bg_footer");
                setupColorChooseView(mKeyViewMap.get("appwidget_color_week_buttons_prevnext"), getString(R.string.widget_theme_color_prev_next), mWidgetProperties.getColorWeekButtonsPrevNext(), "appwidget_color_week_buttons_prevnext");
            }
        }
    }

    protected void setupDimBackgroundPref(View rootView) {
        // The row is looked up with the WidgetProperties.PREFERENCE_KEY_DIM_BACKGROUND constant as
        // its view id. The row layout must contain appwidget_title, appwidget_summary and
        // appwidget_preference_checkbox.
        LinearLayout layout = (LinearLayout) rootView.findViewById(WidgetProperties.PREFERENCE_KEY_DIM_BACKGROUND);
        ((TextView) layout.findViewById(R.id.appwidget_title)).setText(getString(R.string.widget_prefs_dim_background));
        TextView summary = (TextView) layout.findViewById(R.id.appwidget_summary);
        // Without theming, the summary shows the pro feature text in the pro color and the
        // checkbox is disabled.
        summary.setText(mIsWidgetThemingEnabled ? getString(R.string.widget_prefs_dim_background_summary) : getString(R.string.pro_feature));
        if (!mIsWidgetThemingEnabled) {
            summary.setTextColor(ContextCompat.getColor(mActivity, R.color.color_pro));
        }
        mCheckBoxDimBackground = (CheckBox) layout.findViewById(R.id.appwidget_preference_checkbox);
        mCheckBoxDimBackground.setEnabled(mIsWidgetThemingEnabled);
        mCheckBoxDimBackground.setChecked(mWidgetProperties.getDimBackground());
        layout.setVisibility(View.VISIBLE);

        // Clicks go to the whole row. The checkbox is flipped first and the property then copied
        // from it, so both end equal before the preview is redrawn. Without theming, a click opens
        // the pro dialog instead.
        layout.setOnClickListener((v) -> {
            if (mIsWidgetThemingEnabled) {
                mCheckBoxDimBackground.setChecked(!mCheckBoxDimBackground.isChecked());
                mWidgetProperties.setDimBackground(mCheckBoxDimBackground.isChecked());
                // update preview
                updateWidgetPreview(null, null, false);
            } else {
                openProDialog();
            }
        });
    }

    private void setupWeekdayBackgroundPref(View rootView) {
        // Called with the weekday block layout rather than the page root, so the row is found
        // inside that block.
        LinearLayout layout = (LinearLayout) rootView.findViewById(WidgetProperties.PREFERENCE_KEY_INDIVIDUAL_WEEKDAYS_BACKGROUND);

        ((TextView) layout.findViewById(R.id.appwidget_title)).setText(getString(R.string.widget_prefs_individual_weekday_background));
        TextView summary = (TextView) layout.findViewById(R.id.appwidget_summary);
        summary.setText(mIsWidgetThemingEnabled ? getString(R.string.widget_prefs_individual_weekday_background_summary) : getString(R.string.pro_feature));

        mCheckBoxIndividualWeekdayBackground = (CheckBox) layout.findViewById(R.id.appwidget_preference_checkbox);
        mCheckBoxIndividualWeekdayBackground.setEnabled(mIsWidgetThemingEnabled);
        // With theming, enableDisableWeekdayColorViews syncs the checkbox and row dimming from the
        // stored value. Without it, the checkbox shows the stored value but rows 5 and 6 are
        // dimmed regardless.
        if (mIsWidgetThemingEnabled) {
            enableDisableWeekdayColorViews();
        } else {
            summary.setTextColor(ContextCompat.getColor(mActivity, R.color.color_pro));
            mCheckBoxIndividualWeekdayBackground.setChecked(mWidgetProperties.getUseIndividualWeekdaysBackground());
            mLayoutRow5.setAlpha(0.5f);
            mLayoutRow6.setAlpha(0.5f);
        }

        layout.setOnClickListener((v) -> {
            if (mIsWidgetThemingEnabled) {
                // The inverse of the checkbox state is stored first, and
                // enableDisableWeekdayColorViews then sets the checkbox from the property. For
                // example, a checked box stores false, unchecks, dims rows 5 and 6 to 0.5 and
                // disables the seven weekday views.
                mWidgetProperties.setUseIndividualWeekdaysBackground(!mCheckBoxIndividualWeekdayBackground.isChecked());
                enableDisableWeekdayColorViews();
                // update preview
                updateWidgetPreview(null, null, false);
            } else {
                openProDialog();
            }
        });
    }

    /**
     * Treats the stored flag as the source of truth for the checkbox, the row alpha and whether
     * the weekday views are enabled. mKeyViewMap is dereferenced without a check, so it must exist
     * before this runs.
     */
    private void enableDisableWeekdayColorViews() {
        boolean useIndividualWeekdaysBackground = mWidgetProperties.getUseIndividualWeekdaysBackground();
        mCheckBoxIndividualWeekdayBackground.setChecked(useIndividualWeekdaysBackground);

        if (mLayoutRow5 != null) {
            mLayoutRow5.setAlpha(useIndividualWeekdaysBackground ? 1 : 0.5f);
        }
        if (mLayoutRow6 != null) {
            mLayoutRow6.setAlpha(useIndividualWeekdaysBackground ? 1 : 0.5f);
        }

        // Each weekday view is enabled only while individual weekday backgrounds are on. A key
        // missing from the map is simply skipped.
        OverlayImageView colorPreview = mKeyViewMap.get("appwidget_color_monday");
        if (colorPreview != null) {
            colorPreview.setEnabled(useIndividualWeekdaysBackground);
        }
        colorPreview = mKeyViewMap.get("appwidget_color_tuesday");
        if (colorPreview != null) {
            colorPreview.setEnabled(useIndividualWeekdaysBackground);
        }
        colorPreview = mKeyViewMap.get("appwidget_color_wednesday");
        if (colorPreview != null) {
            colorPreview.setEnabled(useIndividualWeekdaysBackground);
        }
        colorPreview = mKeyViewMap.get("appwidget_color_thursday");
        if (colorPreview != null) {
            colorPreview.setEnabled(useIndividualWeekdaysBackground);
        }
        colorPreview = mKeyViewMap.get("appwidget_color_friday");
        if (colorPreview != null) {
            colorPreview.setEnabled(useIndividualWeekdaysBackground);
        }
        colorPreview = mKeyViewMap.get("appwidget_color_saturday");
        if (colorPreview != null) {
            colorPreview.setEnabled(useIndividualWeekdaysBackground);
        }
        colorPreview = mKeyViewMap.get("appwidget_color_sunday");
        if (colorPreview != null) {
            colorPreview.setEnabled(useIndividualWeekdaysBackground);
        }
    }
}
