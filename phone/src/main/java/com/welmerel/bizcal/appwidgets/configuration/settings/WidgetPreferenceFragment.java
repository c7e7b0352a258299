/*
 * Builds the settings pages of the widget configuration screen and copies each edit into the
 * `WidgetProperties` object shared with the hosting `WidgetConfigureActivity`. `onCreate` picks up
 * that activity, its properties, whether theming is unlocked and which pager page this instance
 * shows. Subclasses then call the setup helpers to bind preferences, color swatches, the seek bar
 * and check rows to stored values. `onPreferenceChange` and the click and seek bar lambdas write
 * the new value into the shared properties, then ask the preview fragment to redraw through
 * `updateWidgetPreview`. The color hooks `resetColorChooseValues` and `setChosenColor(String,
 * String, int)` are empty here, so color picking only has an effect in a subclass that overrides
 * them.
 */
package com.welmerel.bizcal.appwidgets.configuration.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetThemeColors;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.configuration.WidgetConfigureActivity;
import com.welmerel.bizcal.appwidgets.configuration.WidgetThemeDialogFragment;
import com.welmerel.bizcal.appwidgets.configuration.view.PreferenceSeekBar;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.preference.SeekbarPreference;
import com.welmerel.bizcal.preference.TimePreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.DrawerFragment;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.GoProDialogFragment;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.OverlayImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WidgetPreferenceFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Host activity; it also owns the preview fragment, the choose frame, the widget id and the
     * date-starts preference reference that this fragment fills in.
     */
    protected WidgetConfigureActivity mActivity;
    /**
     * Pager position read from the fragment arguments; it stays 0 when no arguments were set, and
     * the value 1 switches `onCreateView` to the custom appearance layout.
     */
    protected int mCurrentPageNumber;
    /**
     * The same `WidgetProperties` instance the activity holds, not a copy, so every setter call
     * here changes what the activity and preview read.
     */
    protected WidgetProperties mWidgetProperties;
    /**
     * Gates every color swatch, the colorize-title check box and the pro rows; when false, clicks
     * open the pro dialog or do nothing instead of editing.
     */
    protected boolean mIsWidgetThemingEnabled;
    protected MultiSelectListPreference mPrefCalendarsIndividual;
    protected MultiSelectListPreference mPrefTaskListsIndividual;
    protected IntListPreference mPrefCalendarsUseApp;
    protected IntListPreference mPrefTaskListsUseApp;
    protected IntListPreference mPrefBirthdaysUseApp;
    protected MultiSelectListPreference mPrefMoonPhases;
    /**
     * Maps a color preference key to its swatch view, filled by `setupColorChoosePreference`, so
     * the transparency listener can find and repaint swatches later by key.
     */
    protected HashMap<String, OverlayImageView> mKeyViewMap;
    protected TextView mTextThemeSummary;
    protected CheckBox mCheckBoxColorizeTitle;
    protected PreferenceSeekBar mPrefSeekBarTransparency;
    protected LinearLayout mLayoutRow1;
    protected LinearLayout mLayoutRow2;
    protected LinearLayout mLayoutRow3;
    protected LinearLayout mLayoutRow4;

    /**
     * Captures shared state once per fragment instance; the setup methods that follow dereference
     * `mActivity` and `mWidgetProperties` without checks, so they rely on this having run with a
     * `WidgetConfigureActivity` host.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.mActivity = ((WidgetConfigureActivity)this.getActivity());
        if (this.mActivity != null) {
            this.mWidgetProperties = this.mActivity.mWidgetProperties;
        }

        this.mKeyViewMap = new HashMap();
        // The feature flag is read once here, so unlocking theming while the page is open does not
        // change swatches set up earlier.
        this.mIsWidgetThemingEnabled = ProUtil.isFeatureEnabled(this.mActivity, this.mActivity, 1);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.mCurrentPageNumber = arguments.getInt("preference.fragment.viewpager.position");
        }

    }

    /**
     * Page 1 is a hand-built appearance layout of rows, swatches and seek bar instead of a
     * preference list; every other page falls back to the base preference list view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.mCurrentPageNumber == 1) {
            return inflater.inflate(R.layout.appwidget_preferences_appearance, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Redraws only while `mFrameLayoutChoose` exists and is `View.GONE` (8). An
     * `IntListPreference` change redraws only if the value differs: the listener runs before the
     * preference stores the new value, so `getValue()` still returns the old one. A null
     * preference, as passed from the click and seek bar lambdas, always takes the else branch and
     * redraws.
     */
    protected void updateWidgetPreview(Preference preference, Object newValue, boolean updateUI) {
        if (this.mActivity.mFrameLayoutChoose != null && this.mActivity.mFrameLayoutChoose.getVisibility() == 8) {
            if (preference instanceof IntListPreference) {
                if (((IntListPreference) preference).getValue() != ((Integer) newValue).intValue()) {
                   this.mActivity.mWidgetConfigurePreviewFragment.redrawPreview(false, updateUI);

                }
            } else {
               this.mActivity.mWidgetConfigurePreviewFragment.redrawPreview(false, updateUI);

            }
        }
    }

    /**
     * Handles every preference that registered this fragment as listener. Each case checks the
     * runtime type of `newValue` before casting and writes into `mWidgetProperties`. Keys not
     * listed here still reach the preview redraw below, and returning true lets the preference
     * store the value itself.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preferenceKey = preference.getKey();
        switch (preferenceKey) {
        // Choosing the value 1 enables the individual calendar picker; any other value greys it
        // out but keeps its selection.
        case "appwidget_widget_calendars_use_app":
            if (newValue instanceof Integer && this.mPrefCalendarsIndividual != null) {
                int calUseApp = ((Integer)newValue).intValue();
                this.mPrefCalendarsIndividual.setEnabled(calUseApp == 1);
                this.mWidgetProperties.setCalendarsUseApp((calUseApp));
                // `getValue()` is still the old value here, so the picker opens by itself only on
                // a switch to 1, not when 1 is chosen again.
                int currentValue = ((IntListPreference) preference).getValue();
                if (calUseApp == 1 && currentValue != calUseApp && this.mPrefCalendarsIndividual.isEnabled()) {
                    this.mPrefCalendarsIndividual.executeOnClick();
                }
            }
            break;
        case "appwidget_widget_calendars_individual":
            // The summary shows only how many calendars are selected, e.g. a set of three ids
            // gives a summary built from the count 3.
            if (newValue instanceof Set && this.mPrefCalendarsIndividual != null) {
                Set<String> calIndividual = (Set<String>) newValue;
                Util.setCalendarSummary(this.mActivity, this.mPrefCalendarsIndividual, calIndividual.size());
                this.mWidgetProperties.setCalendarsIndividualSet((calIndividual));
            }

            break;
        // Mirrors the calendar case for task lists: value 1 enables the individual picker and a
        // switch to 1 opens it right away.
        case "appwidget_widget_tasklists_use_app":
            if (newValue instanceof Integer && this.mPrefTaskListsIndividual != null) {
                int taskLists = ((Integer)newValue).intValue();
                this.mPrefTaskListsIndividual.setEnabled(taskLists == 1);
                this.mWidgetProperties.setTaskListsUseApp((taskLists));
                int currentValue = ((IntListPreference) preference).getValue();
                if (taskLists == 1 && currentValue != taskLists && this.mPrefTaskListsIndividual.isEnabled()) {
                    this.mPrefTaskListsIndividual.executeOnClick();
                }
            }
            break;
        case "appwidget_widget_tasklists_individual":
            if (newValue instanceof Set && this.mPrefTaskListsIndividual != null) {
                Set<String> taskListsIndividualSet = (Set<String>) newValue;
                Util.setTasklistSummary(this.mActivity, this.mPrefTaskListsIndividual, taskListsIndividualSet.size());
                this.mWidgetProperties.setTasklistsIndividualSet((taskListsIndividualSet));

            }
            break;
        case "appwidget_widget_birthdays_use_app":
            if (newValue instanceof Integer) {
                int birthdaysUseApp = ((Integer)newValue).intValue();
                this.mWidgetProperties.setBirthdaysUseApp((birthdaysUseApp));
            }
            break;
        case "appwidget_daylight_saving_time_changes":
            if (newValue instanceof Boolean) {
                this.mWidgetProperties.setDaylightSavingTimeChanges((Boolean) newValue);
            }
            break;
        case "appwidget_moon_phases":
            // The summary is rebuilt from the chosen set before it is stored, so the label matches
            // the selection without a reload.
            if (newValue instanceof Set && this.mPrefMoonPhases != null) {
                Set<String> moonPhasesSet = (Set<String>) newValue;
                this.mPrefMoonPhases.setSummary(MoonPhaseUtil.getPhasesSummary(mActivity, moonPhasesSet));
                this.mWidgetProperties.setMoonPhases(moonPhasesSet);
            }
            break;
        }
        // Runs for every key, including ones no case handled.
        updateWidgetPreview(preference, newValue, true);
        return true;
    }

    /**
     * Looks up `key`, pushes `value` into it according to its concrete type and registers this
     * fragment as change listener. `value` must match that type (Integer for list, seek bar and
     * time preferences, Boolean for check boxes) or the cast throws. Other preference types only
     * get the listener, and a missing key returns null without side effects.
     */
    protected Preference addPreference(String key, Object value) {
        Preference preference = this.findPreference(key);
        if (preference != null) {
            if (preference instanceof IntListPreference) {
                ((IntListPreference) preference).setValue(((Integer)value));
            } else if (preference instanceof SeekbarPreference) {
                ((SeekbarPreference) preference).setValue(((Integer)value));
            } else if (preference instanceof CheckBoxPreference) {
                ((CheckBoxPreference) preference).setChecked((boolean) value);
            }   else if (preference instanceof TimePreference) {
                ((TimePreference) preference).setValue(((Integer)value));
            }
            preference.setOnPreferenceChangeListener(this);
        }
        return preference;
    }

    /**
     * The entry values come from `MoonPhaseUtil` and are set before `setValues`, so the stored set
     * is matched against those values.
     */
    protected void setupMoonPhasesPreference() {
        mPrefMoonPhases = (MultiSelectListPreference) this.findPreference("appwidget_moon_phases");
        if(mPrefMoonPhases != null) {
            mPrefMoonPhases.setEntryValues(MoonPhaseUtil.PHASE_ENTRY_VALUES);
            Set<String> phasesSet = mWidgetProperties.getMoonPhasesSet();
            mPrefMoonPhases.setValues(phasesSet);
            mPrefMoonPhases.setSummary(MoonPhaseUtil.getPhasesSummary(mActivity, phasesSet));
            mPrefMoonPhases.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Binds through `addPreference` so changes reach the Boolean case in `onPreferenceChange`; the
     * row stays in the screen but is hidden where `DaylightSavingTimeChangeUtil` reports no
     * support.
     */
    protected void setupDaylightSavingTimeChangesPreference() {
        Preference preferenceDaylightSavingTimeChanges = addPreference("appwidget_daylight_saving_time_changes", mWidgetProperties.isDaylightSavingTimeChanges(mActivity));
        if(preferenceDaylightSavingTimeChanges != null) {
            preferenceDaylightSavingTimeChanges.setVisible(DaylightSavingTimeChangeUtil.isSupported());
        }
    }

    /**
     * Empty or null keys and keys that are not found are ignored.
     */
    protected void removePreference(String key) {
        if (!TextUtils.isEmpty(key)) {
            Preference preference = this.findPreference(key);
            if (preference != null) {
                this.getPreferenceScreen().removePreference(preference);
            }
        }
    }

    /**
     * Both keys must be non-empty and the category must exist; nothing happens otherwise.
     */
    protected void removePreferenceInCategory(String categoryKey, String key) {
        if (!TextUtils.isEmpty(categoryKey) && !TextUtils.isEmpty(key)) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) this.findPreference(categoryKey);
            if (preferenceCategory != null) {
                Preference preference = this.findPreference(key);
                if (preference != null) {
                    preferenceCategory.removePreference(preference);
                }
            }
        }
    }

    /**
     * Fills the list entries at indices 2 through 8 by passing the hide text and a clock time to
     * each entry as a format string, so `pref` needs at least nine entries and those seven need
     * two placeholders. The time starts at hour 8 and gains two hours per entry, giving hours 8,
     * 10, 12, 14, 16, 18 and 20, written as "%H:%M" under a 24-hour setting and as "%I:%M%P"
     * otherwise.
     */
    protected void fillHideAllDayListEntries(IntListPreference pref) {
        if (pref != null) {
            String[] existingAllDayEntries = pref.getEntries();
            String hideString = this.mActivity.getResources().getString(R.string.widget_prefs_hide_after);
            Time time = new Time();
            time.hour = 8;

            for(int i = 2; i < 9; i++) {
                // The 24-hour setting is checked again on every pass of the loop.
                String timeString = DateFormat.is24HourFormat(this.mActivity)?time.format("%H:%M"):time.format("%I:%M%P");
                existingAllDayEntries[i] = String.format(existingAllDayEntries[i], hideString, timeString);
                time.hour += 2;
            }

            // The array returned by `getEntries()` is changed in place and then set back, so the
            // list shows the formatted labels.
            pref.setEntries(existingAllDayEntries);
        }
    }

    /**
     * Binds the reset-background row and the theme row inside the inflated appearance layout; both
     * views must exist there, as they are used without null checks.
     */
    protected void setupThemeChoosePreference(View inflatedLayout, Context context) {
        LinearLayout resetBackgroundLayout = (LinearLayout) inflatedLayout.findViewById(R.id.appwidget_preference_reset_background);
        // In right-to-left layouts the reset icon is swapped for a mirrored drawable.
        if (Util.isRightToLeft(context)) {
            ((IconImageView) resetBackgroundLayout.findViewById(R.id.appwidget_preference_button_reverse)).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_undo_rtl_24dp));
        }
        // Reset leaves the actual values to the subclass hook and then forces a preview redraw
        // without a UI update.
        resetBackgroundLayout.setOnClickListener(v -> {
            resetColorChooseValues();
            updateWidgetPreview(null, null, false);
        });

        // New non-icon widgets get theme 1 when the app uses theme 2
        if (this.mActivity.isNewWidget() && mWidgetProperties.getWidgetType() != WidgetType.ICON) {
            if (Settings.Themecolor.getTheme(context) == 2) {
                this.mWidgetProperties.setTheme(1);
            }
        }

        // The summary view is kept in a field so that `updateThemeSummary` can refresh it when the
        // theme dialog returns a new choice.
        mTextThemeSummary = (TextView) inflatedLayout.findViewById(R.id.appwidget_theme_summary);
        updateThemeSummary();
        LinearLayout themeLayout = (LinearLayout) inflatedLayout.findViewById(WidgetProperties.PREFERENCE_KEY_THEME);
        // The theme dialog gets the current theme, the shared properties, the widget id and the
        // activity items, and is opened with request code 1234 so its result can be told apart
        // from others.
        themeLayout.setOnClickListener(v -> {
            DialogActivity.open(
                    this,
                    1234,
                    WidgetThemeDialogFragment.class,
                    WidgetThemeDialogFragment.createBundle(
                            getString(R.string.widget_theme),
                            mWidgetProperties.getTheme(),
                            mWidgetProperties,
                            mActivity.mAppWidgetId,
                            mActivity.getItems()));
        });
    }

    /**
     * The theme number is used directly as an index into the theme name array, so it must lie
     * within that array's bounds.
     */
    protected void updateThemeSummary() {
        if (mTextThemeSummary == null) {
            return;
        }
        String[] themeNames = getResources().getStringArray(R.array.appwidget_theme_names);
        mTextThemeSummary.setText(themeNames[mWidgetProperties.getTheme()]);
    }

    /**
     * Same as the six-argument form, with a summary resource of 0, which makes the dialog summary
     * reuse the title.
     */
    protected void setupColorChoosePreference(LinearLayout mainLayout, ViewGroup row, int textRes, int color, String key) {
        setupColorChoosePreference(mainLayout, row, textRes, color, key, 0);
    }

    /**
     * Adds `row` to `mainLayout` and relies on its shape: child 0 is a `FrameLayout` whose child 1
     * is the color swatch, and child 1 is the title text. The swatch is stored in `mKeyViewMap`
     * under `key`, and a later call with the same key replaces the earlier entry.
     */
    protected void setupColorChoosePreference(LinearLayout mainLayout, ViewGroup row, int textRes, int color, String key, int summaryRes) {
        mainLayout.addView(row);
        TextView textView = (TextView) row.getChildAt(1);
        textView.setText(textRes);
        FrameLayout frameLayout = (FrameLayout) row.getChildAt(0);
        OverlayImageView imageViewColor = (OverlayImageView) frameLayout.getChildAt(1);
        String title = getString(textRes);
        String summary;

        if (summaryRes != 0) {
            summary = getString(summaryRes);
        } else {
            summary = title;
        }

        setupColorChooseView(imageViewColor, summary, color, key);
        mKeyViewMap.put(key, imageViewColor);
    }

    /**
     * Keeps an invisible row in the layout; `INVISIBLE` still takes up space, unlike `GONE`.
     */
    protected void setupInvisibleColorChoosePreference(LinearLayout mainLayout, ViewGroup row) {
        mainLayout.addView(row);
        row.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty hook; subclasses that want the reset row to work override it.
     */
    protected void resetColorChooseValues() {};

    /**
     * Empty hook called with the key, summary and color chosen in the picker; subclasses store the
     * color and repaint the swatch.
     */
    protected void setChosenColor(String key, String summary, int color) {};

    /**
     * Paints the swatch with `color` and sets its click listener. The lambda captures `color`,
     * `key` and `summary`, so callers call this again whenever a color changes, otherwise the
     * picker would open with the old color. A null view, such as a key that was never registered
     * in `mKeyViewMap`, is skipped.
     */
    protected void setupColorChooseView(OverlayImageView imageView, final String summary, final int color, final String key) {
        if (imageView != null) {

            imageView.setBackgroundColor(color);
            imageView.setOnClickListener(v -> {
                // The listener checks the flag again, besides disabling the view below.
                if (mIsWidgetThemingEnabled) {
                    int theme = mWidgetProperties.getTheme();
                    // The palette is chosen by the current theme, so the theme number must also be
                    // a valid index into `APPWIDGET_THEME_DIALOG_COLORS`.
                    int[] pickColors = WidgetThemeColors.APPWIDGET_THEME_DIALOG_COLORS[theme];
                    int columns = 5;
                    // `key` and `summary` travel with the dialog and come back in its result
                    // bundle, which is how `setChosenColor(Bundle)` knows which swatch the picked
                    // color belongs to.
                    ColorPickerDialogFragment.showDialog(mActivity, this, "TAG:color.picker.dialog.fragment.theme.color.widget.prefs",
                            this::setChosenColor,
                            pickColors, color, true, true, columns, false, key, summary);
                }
            });
            imageView.setEnabled(mIsWidgetThemingEnabled);
        }
    };

    /**
     * Reads the picker result: the key and summary sent with the dialog and the selected color,
     * with 0 as the default when missing. A null bundle is ignored.
     */
    public void setChosenColor(Bundle args) {
        if (args != null) {
            String key = args.getString("content_untouched_value_string", null);
            String summary = args.getString("content_untouched_value_string_2", null);
            int applyColor = args.getInt("content_selected_color", 0);

            boolean isFromPalette = args.getBoolean("content_is_from_palette", false);
            // Only colors picked outside the preset palette are added to the recent custom colors,
            // with 5 passed to the util as the limit argument.
            if (!isFromPalette) {
                ColorUtil.updateLastUsedCustomColors(mActivity, applyColor, 5);
            }
            setChosenColor(key, summary, applyColor);
        }
    }

    /**
     * Binds the calendar, task list and birthday preferences to the stored properties. Each pair
     * is set up only when both of its preferences exist in the screen.
     */
    protected void setupCalendarTaskListsPreferences() {
        //Calendars
        mPrefCalendarsUseApp = (IntListPreference) this.findPreference("appwidget_widget_calendars_use_app");
        mPrefCalendarsIndividual = (MultiSelectListPreference) this.findPreference("appwidget_widget_calendars_individual");
        if (mPrefCalendarsUseApp != null && mPrefCalendarsIndividual != null) {
            mPrefCalendarsUseApp.setOnPreferenceChangeListener(this);
            mPrefCalendarsIndividual.setOnPreferenceChangeListener(this);
            // `Util.setActivatedCalendars` fills the picker and returns the ids used as default
            // selection when no individual set has been stored.
            ArrayList activatedIds = Util.setActivatedCalendars(this.mActivity, mPrefCalendarsIndividual);
            // Enabled state follows the stored value 1, matching the rule applied on later changes
            // in `onPreferenceChange`.
            mPrefCalendarsIndividual.setEnabled(mWidgetProperties.getCalendarsUseApp() == 1);
            mPrefCalendarsUseApp.setValue(mWidgetProperties.getCalendarsUseApp());


            if (mWidgetProperties.getCalendarsIndividual() != null) {
                mPrefCalendarsIndividual.setValues(mWidgetProperties.getCalendarsIndividual());
            } else {
                // With no stored set, the picker starts from the activated ids returned above.
                mPrefCalendarsIndividual.setValues(new java.util.HashSet<String>(activatedIds));
            }

        }

        //Tasks
        mPrefTaskListsUseApp = (IntListPreference) this.findPreference("appwidget_widget_tasklists_use_app");
        mPrefTaskListsIndividual = (MultiSelectListPreference) this.findPreference("appwidget_widget_tasklists_individual");
        if (mPrefTaskListsUseApp != null && mPrefTaskListsIndividual != null) {
            mPrefTaskListsUseApp.setOnPreferenceChangeListener(this);
            mPrefTaskListsIndividual.setOnPreferenceChangeListener(this);
            ArrayList activatedTaskListIds = Util.setActivatedTaskLists(this.mActivity, mPrefTaskListsIndividual);
            mPrefTaskListsIndividual.setEnabled(mWidgetProperties.getTaskListsUseApp() == 1);

            // Task widgets swap in their own list entries and values before `setValue`, so the
            // stored value is matched against the task-specific list.
            if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
                mPrefTaskListsUseApp.setEntryValues(mActivity.getResources().getIntArray(R.array.appwidget_tasklists_values));
                mPrefTaskListsUseApp.setEntries(mActivity.getResources().getStringArray(R.array.appwidget_tasklists_entries));
            }

            mPrefTaskListsUseApp.setValue(mWidgetProperties.getTaskListsUseApp());

            if (mWidgetProperties.getTaskListsIndividual() != null) {
                mPrefTaskListsIndividual.setValues(mWidgetProperties.getTaskListsIndividual());
            } else {
                mPrefTaskListsIndividual.setValues(new java.util.HashSet<String>(activatedTaskListIds));
            }

        }

        //Birthdays
        mPrefBirthdaysUseApp = (IntListPreference) this.findPreference("appwidget_widget_birthdays_use_app");
        // The birthday choice is bound only once a birthday calendar exists; otherwise the row is
        // taken out of the calendars and task lists category.
        if(SettingsHelper.Birthday.isBirthdayCalendarCreated(this.mActivity)) {
            if (mPrefBirthdaysUseApp != null) {
                mPrefBirthdaysUseApp.setOnPreferenceChangeListener(this);
                mPrefBirthdaysUseApp.setValue(mWidgetProperties.getBirthdaysUseApp());
            }
        } else {
            PreferenceCategory preferenceCategory = (PreferenceCategory) this.findPreference("appwidget_widget_calendars_tasklists_category");
            if (preferenceCategory != null) {
                preferenceCategory.removePreference(mPrefBirthdaysUseApp);
            }
        }
    }

    /**
     * The created preference is stored on the activity, not on this fragment, so other code that
     * reaches the activity can change it too.
     */
    protected void setupDateStartsPref() {
        this.mActivity.mPrefClickOnDateStarts = (IntListPreference) addPreference("appwidget_date_starts", mWidgetProperties.getDateStarts());
        if(this.mActivity.mPrefClickOnDateStarts !=  null) {
            //depending on whether date should be shown or not, the styling needs to be updated
            this.mActivity.mPrefClickOnDateStarts.setEnabled(mWidgetProperties.isDateShow());

            //Append the name of the app's start view to the matching entry
            String[] entries = this.mActivity.mPrefClickOnDateStarts.getEntries();
            // Entries and values are paired by index; the label whose value is 42 gets the title
            // of the app's start view added in parentheses.
            int[] entryValues = this.mActivity.mPrefClickOnDateStarts.getEntryValues();
            for (int i = 0; i < entryValues.length; i++) {
                if (entryValues[i] == 42) {
                    // The suffix is computed each time this runs, so it follows the current start
                    // view setting.
                    entries[i] += " (" + mActivity.getString(DrawerFragment.getTitleText(Settings.Ui.getStartView(mActivity))) + ")";
                }
            }
            this.mActivity.mPrefClickOnDateStarts.setEntries(entries);
        }
    }

    /**
     * Only when theming is locked: the background row is relabelled as a pro feature, its check
     * box is disabled, it is made visible and a click opens the pro dialog. When theming is
     * enabled the row is left untouched.
     */
    protected void setupProSettingsPref(View view) {
        if (!mIsWidgetThemingEnabled) {
            LinearLayout layout = view.findViewById(WidgetProperties.PREFERENCE_KEY_WIDGET_BACKGROUND);
            TextView title = layout.findViewById(R.id.appwidget_title);
            title.setText(getString(R.string.widget_prefs_individual_widget_colors));
            TextView summary = layout.findViewById(R.id.appwidget_summary);
            summary.setText(getString(R.string.pro_feature));
            summary.setTextColor(ContextCompat.getColor(mActivity, R.color.color_pro));
            CheckBox checkBox = layout.findViewById(R.id.appwidget_preference_checkbox);
            checkBox.setEnabled(mIsWidgetThemingEnabled);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(v -> {
                openProDialog();
            });
        }
    }

    protected void openProDialog() {
        this.mActivity.callStartActivityForResult(null, GoProDialogFragment.class, null);
    }

    /**
     * Stores the seek bar value as a percentage and turns it into an alpha 0 to 255 for the
     * background colors. The widget type picks which colors get the new alpha, and each matching
     * swatch is repainted through `setupColorChooseView` so that its click captures the new color.
     */
    protected void setupBackgroundTransparencyPref(View view) {
        mPrefSeekBarTransparency = view.findViewById(WidgetProperties.PREFERENCE_KEY_WIDGET_BACKGROUND_TRANSPARENCY);
        mPrefSeekBarTransparency.setValue(mWidgetProperties.getBackgroundTransparency());
        mPrefSeekBarTransparency.setOnValueChangedListener(newValue -> {
            mWidgetProperties.setBackgroundTransparency(newValue);

            // Percent to alpha, e.g. 50 gives 127.5, rounded to 128; 0 gives 0 and 100 gives 255.
            int transparency = Math.round(newValue / 100f * 255f);

            int updateColor;
            OverlayImageView overlayImageView;
            updateColor = mWidgetProperties.setColorBackgroundTransparency(transparency);
            overlayImageView = mKeyViewMap.get("appwidget_color_background");
            setupColorChooseView(overlayImageView, getString(R.string.widget_theme_color_background), updateColor, "appwidget_color_background");
            // DAYPRO stops after the all-day area. WEEK and MONTH go on to the today and weekday
            // colors. TASK and AGENDA have no break and fall through into DAY, so they also update
            // the list background.
            switch(mWidgetProperties.getWidgetType()) {
                case DAYPRO:
                case WEEK:
                case MONTH:
                    //color day
                    updateColor = mWidgetProperties.setColorBackgroundDayProDayTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_bg_daypro_day");
                    setupColorChooseView(overlayImageView, getString(R.string.day), updateColor, "appwidget_color_bg_daypro_day");
                    //color sidebar
                    updateColor = mWidgetProperties.setColorBackgroundDayProSidebarTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_bg_daypro_sidebar");
                    setupColorChooseView(overlayImageView, getString(R.string.widget_theme_color_background_sidebar), updateColor, "appwidget_color_bg_daypro_sidebar");
                    //color timeline
                    updateColor = mWidgetProperties.setColorWeekBGTimelineTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_week_bg_timeline");
                    setupColorChooseView(overlayImageView, getString(R.string.widget_theme_color_hours), updateColor, "appwidget_color_week_bg_timeline");
                    //color footer
                    updateColor = mWidgetProperties.setColorWeekBGFooterTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_week_bg_footer");
                    setupColorChooseView(overlayImageView, getString(R.string.widget_theme_color_footer), updateColor, "appwidget_color_week_bg_footer");
                    //color allday area
                    updateColor = mWidgetProperties.setColorWeekAllDayTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_week_allday_area");
                    setupColorChooseView(overlayImageView, getString(R.string.widget_theme_color_allday), updateColor, "appwidget_color_week_allday_area");
                    if (mWidgetProperties.getWidgetType() == WidgetType.DAYPRO) {
                        break;
                    }
                    //color today
                    updateColor = mWidgetProperties.setColorBackgroundTodayTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_background_today");
                    setupColorChooseView(overlayImageView, getString(R.string.today), updateColor, "appwidget_color_background_today");
                    //weekdays background
                    if(mWidgetProperties.getUseIndividualWeekdaysBackground()) {
                        updateColor = Color.argb(transparency, Color.red(mWidgetProperties.getColorMonday()), Color.green(mWidgetProperties.getColorMonday()), Color.blue(mWidgetProperties.getColorMonday()));
                        mWidgetProperties.setColorMonday(updateColor);
                        overlayImageView = mKeyViewMap.get("appwidget_color_monday");
                        setupColorChooseView(overlayImageView, getString(R.string.monday_short), updateColor, "appwidget_color_monday");

                        updateColor = Color.argb(transparency, Color.red(mWidgetProperties.getColorTuesday()), Color.green(mWidgetProperties.getColorTuesday()), Color.blue(mWidgetProperties.getColorTuesday()));
                        mWidgetProperties.setColorTuesday(updateColor);
                        overlayImageView = mKeyViewMap.get("appwidget_color_tuesday");
                        setupColorChooseView(overlayImageView, getString(R.string.tuesday_short), updateColor, "appwidget_color_tuesday");

                        updateColor = Color.argb(transparency, Color.red(mWidgetProperties.getColorWednesday()), Color.green(mWidgetProperties.getColorWednesday()), Color.blue(mWidgetProperties.getColorWednesday()));
                        mWidgetProperties.setColorWednesday(updateColor);
                        overlayImageView = mKeyViewMap.get("appwidget_color_wednesday");
                        setupColorChooseView(overlayImageView, getString(R.string.wednesday_short), updateColor, "appwidget_color_wednesday");

                        updateColor = Color.argb(transparency, Color.red(mWidgetProperties.getColorThursday()), Color.green(mWidgetProperties.getColorThursday()), Color.blue(mWidgetProperties.getColorThursday()));
                        mWidgetProperties.setColorThursday(updateColor);
                        overlayImageView = mKeyViewMap.get("appwidget_color_thursday");
                        setupColorChooseView(overlayImageView, getString(R.string.thursday_short), updateColor, "appwidget_color_thursday");

                        updateColor = Color.argb(transparency, Color.red(mWidgetProperties.getColorFriday()), Color.green(mWidgetProperties.getColorFriday()), Color.blue(mWidgetProperties.getColorFriday()));
                        mWidgetProperties.setColorFriday(updateColor);
                        overlayImageView = mKeyViewMap.get("appwidget_color_friday");
                        setupColorChooseView(overlayImageView, getString(R.string.friday_short), updateColor, "appwidget_color_friday");

                        updateColor = Color.argb(transparency, Color.red(mWidgetProperties.getColorSaturday()), Color.green(mWidgetProperties.getColorSaturday()), Color.blue(mWidgetProperties.getColorSaturday()));
                        mWidgetProperties.setColorSaturday(updateColor);
                        overlayImageView = mKeyViewMap.get("appwidget_color_saturday");
                        setupColorChooseView(overlayImageView, getString(R.string.saturday_short), updateColor, "appwidget_color_saturday");

                        updateColor = Color.argb(transparency, Color.red(mWidgetProperties.getColorSunday()), Color.green(mWidgetProperties.getColorSunday()), Color.blue(mWidgetProperties.getColorSunday()));
                        mWidgetProperties.setColorSunday(updateColor);
                        overlayImageView = mKeyViewMap.get("appwidget_color_sunday");
                        setupColorChooseView(overlayImageView, getString(R.string.sunday_short), updateColor, "appwidget_color_sunday");
                    }
                    break;
                case TASK:
                case AGENDA:
                    updateColor = mWidgetProperties.setColorBackgroundTodayListTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_background_today_list");
                    setupColorChooseView(overlayImageView, getString(R.string.today), updateColor, "appwidget_color_background_today_list");
                case DAY:
                    updateColor = mWidgetProperties.setColorListBackgroundTransparency(transparency);
                    overlayImageView = mKeyViewMap.get("appwidget_color_list_background");
                    setupColorChooseView(overlayImageView, this.getString(R.string.widget_theme_color_list), updateColor, "appwidget_color_list_background");
                    break;
            }
            // One redraw after all colors are updated, not one per color.
            updateWidgetPreview(null, null, false);
        });
    }

    /**
     * Labels the colorize row for the widget type (DAYPRO uses the task title texts), marks it as
     * a pro feature when theming is locked, and shows the row in every case.
     */
    protected void setupColorizeTitle(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(WidgetProperties.PREFERENCE_KEY_COLORIZE_TITLE);
        TextView title = layout.findViewById(R.id.appwidget_title);
        TextView summary = layout.findViewById(R.id.appwidget_summary);
        if (mWidgetProperties.getWidgetType() == WidgetType.DAYPRO) {
            title.setText(getString(R.string.widget_prefs_colorize_task_title));
            summary.setText(getString(mIsWidgetThemingEnabled ? R.string.widget_prefs_colorize_task_title_sum : R.string.pro_feature));
        } else {
            title.setText(getString(R.string.widget_prefs_colorize_title));
            summary.setText(getString(mIsWidgetThemingEnabled ? R.string.widget_prefs_colorize_title_sum : R.string.pro_feature));
        }
        if (!mIsWidgetThemingEnabled) {
            summary.setTextColor(ContextCompat.getColor(mActivity, R.color.color_pro));
        }

        mCheckBoxColorizeTitle = layout.findViewById(R.id.appwidget_preference_checkbox);
        mCheckBoxColorizeTitle.setEnabled(mIsWidgetThemingEnabled);
        mCheckBoxColorizeTitle.setChecked(mWidgetProperties.getColorizeTitle());

        layout.setVisibility(View.VISIBLE);
        // Clicking the whole row toggles the check box and copies its new state into the
        // properties before the redraw; when locked the click opens the pro dialog instead and the
        // box stays unchanged.
        layout.setOnClickListener(v -> {
            if (mIsWidgetThemingEnabled) {
                mCheckBoxColorizeTitle.setChecked(!mCheckBoxColorizeTitle.isChecked());
                mWidgetProperties.setColorizeTitle(mCheckBoxColorizeTitle.isChecked());
                updateWidgetPreview(null, null, false);
            } else {
                openProDialog();
            }
        });
    }
}
