/*
 * Shows a dialog of color swatches in one or two grids, with an optional button for a fixed custom
 * color and an optional entry that opens a free color picker, and hands the choice back through
 * the positive-button listener. The static showDialog helpers pass their trailing arguments as a
 * positional data array, which the constructor unpacks. onCreate and onSaveInstanceState carry the
 * same state across recreation under string keys. getColorPickerContentView builds the grids from
 * preloaded, stored last-used and session-added colors. Every tap on a swatch, on the button or on
 * a picker result updates mSelectedColor and redraws through updateColorGrids, and returnValues
 * packages the selection together with caller-supplied values that pass through unchanged.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.configuration.settings.WidgetPreferenceFragment;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.MonthFragment;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.tabdialogs.CollectionGroupDialogFragment;
import com.welmerel.bizcal.ui.settings.ThemeColorPreferences;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ColorTextView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the click listener for every swatch, the custom button and the picker entry; onClick
 * tells the last two apart by identity and treats any other view as a swatch whose tag holds its
 * color.
 */
public class ColorPickerDialogFragment extends DialogContentFragment implements View.OnClickListener {

    private GridLayout mColorGridOne;
    private GridLayout mExtraColorGrid;
    private ColorTextView mPicker;
    private ColorTextView mButton;
    /**
     * Taken from mSelectedColor in onCreate; getColors appends it when it would appear in no other
     * list, so the color the dialog opened with stays selectable.
     */
    private int mStartColor;
    /**
     * Current choice; when mButton works as a no-fill button, Integer.MAX_VALUE marks the no-fill
     * choice.
     */
    private int mSelectedColor;
    /**
     * Loaded in onCreate from the settings list picked by mLastUsedColorType; empty when no list
     * applies.
     */
    private int[] mLastUsedCustomColors;
    private int[] mPreLoadedColors;
    /**
     * Colors added during this session through the free picker; placed after the last-used colors
     * in the grid and returned under content_tmp_custom_colors.
     */
    private int[] mTmpCustomColors;
    /**
     * This and the next three fields are only saved, restored and copied into the result bundle,
     * so the caller gets back exactly what it passed in.
     */
    private BaseItem[] mUntouchedValueItems;
    private int mUntouchedValueInt;
    private String mUntouchedValueString;
    private String mUntouchedValueString2;
    /**
     * True while the choice is the custom color or the first selected category's color; any other
     * selection clears it.
     */
    private boolean mCalendarColorSelected;
    private boolean mForceLtr;
    private boolean mCustomPicker;
    private boolean mShowOpacity;
    /**
     * Pixel padding around unselected swatches; the selected swatch gets none, so it is drawn
     * larger.
     */
    private int mColorPadding;
    private String mCustomColorButtonTxt;
    /**
     * Color drawn on mButton and chosen when the button is tapped outside no-fill mode; it stays 0
     * when the eight-slot data layout is used.
     */
    private int mCustomColor;
    private boolean mCustomButtonIsNoFill;
    /**
     * Main grid contents; mExtraColors is filled only in base-item or MS-collection mode and
     * otherwise stays null.
     */
    private int[] mColors;
    private int[] mExtraColors;
    /**
     * Selects the stored last-used list in getLastUsedColors (1 to 6); any other value yields no
     * last-used colors.
     */
    private int mLastUsedColorType;
    private String mAccountType;
    private boolean mIsMsSyncCollection;
    private ArrayList mSelectedCategories;
    private boolean mMsShowAutoColorMessage;
    /**
     * Color of the first entry in mSelectedCategories; it counts like the custom color when
     * setting mCalendarColorSelected and when deciding the picker swatch.
     */
    private int mInitialCategoryColor;
    private boolean mIsBaseItem;

    /**
     * Passes eight data slots: preset colors, selected color, picker flag, opacity flag, last-used
     * type, then force-LTR and two untouched strings. The constructor recognizes this layout by
     * its exact length of eight.
     */
    public static void showDialog(BaseActivity activity, Fragment fragment, String tag, OnPositiveButtonClickedListener positiveListener, int[] presetColors, int selectedColor, boolean showCustomPicker, boolean showOpacity, int lastUsedColorType, boolean forceLtr, String untouchedValueString, String untouchedValueString2) {
        showDialog(ColorPickerDialogFragment.class, activity, fragment, tag, R.string.cancel, R.string.ok, positiveListener, null, null, null, presetColors, selectedColor, showCustomPicker, showOpacity, lastUsedColorType, forceLtr, untouchedValueString, untouchedValueString2);
    }

    /**
     * Passes sixteen data slots. From index 5 on they run: button text, custom color, no-fill
     * flag, base-item flag, account type, session colors, untouched items, untouched int, MS
     * collection flag, auto-color message flag and categories, in the order the constructor's long
     * branch reads them.
     */
    public static void showDialog(BaseActivity activity, Fragment fragment, String tag, OnPositiveButtonClickedListener positiveListener, int[] presetColors, int selectedColor, boolean showCustomPicker, boolean showOpacity, int lastUsedColorType, String customColorButtonTxt, int color, boolean customButtonIsNoFill, boolean isBaseItem, String accountType, int[] tmpCustomColors, BaseItem[] untouchedValueItems, int untouchedValueInt, boolean isMsSyncCollection, boolean msShowAutoColorMessage, Category[] selectedCategories) {
        showDialog(ColorPickerDialogFragment.class, activity, fragment, tag, R.string.cancel, R.string.ok, positiveListener, null, null, null, presetColors, selectedColor, showCustomPicker, showOpacity, lastUsedColorType, customColorButtonTxt, color, customButtonIsNoFill, isBaseItem, accountType, tmpCustomColors, untouchedValueItems, untouchedValueInt, isMsSyncCollection, msShowAutoColorMessage, selectedCategories);
    }

    public ColorPickerDialogFragment() {
    }

    /**
     * Unpacks data by position. The first five slots are shared, and the total length picks the
     * layout: exactly eight for the short form, ten or more for the long form, whose later slots
     * are read only while the length reaches them. Other lengths leave the remaining fields at
     * their defaults.
     */
    public ColorPickerDialogFragment(int title, int positiveButtonText, Fragment fragment, OnPositiveButtonClickedListener positiveListener, OnNegativeButtonClickedListener negativeListener, OnCancelledListener cancelListener, OnDialogFinishedListener dismissListener, Object... data) {
        super(title, positiveButtonText, fragment, positiveListener, negativeListener, cancelListener, dismissListener);
        if (data != null && data.length >= 5) {
            mPreLoadedColors = (int[]) data[0];
            mSelectedColor = (int) data[1];
            mCustomPicker = (boolean) data[2];
            mShowOpacity = (boolean) data[3];
            mLastUsedColorType = (int) data[4];

            if (data.length == 8) {
                mForceLtr = (boolean) data[5];
                mUntouchedValueString = (String) data[6];
                mUntouchedValueString2 = (String) data[7];
            } else if (data.length >= 10) {
                mCustomColorButtonTxt = (String) data[5];
                mCustomColor = (int) data[6];
                mCustomButtonIsNoFill = (boolean) data[7];
                mIsBaseItem = (boolean) data[8];
                mAccountType = (String) data[9];
                mTmpCustomColors = (int[]) data[10];
                if (data.length >= 12) {
                    mUntouchedValueItems = (BaseItem[]) data[11];
                    if (data.length >= 13) {
                        mUntouchedValueInt = (int) data[12];
                        if (data.length >= 14) {
                            mIsMsSyncCollection = (boolean) data[13];
                            if (data.length >= 15) {
                                mMsShowAutoColorMessage = (boolean) data[14];
                                // A null categories slot leaves mSelectedCategories null, which
                                // later checks treat as no category; an empty array leaves
                                // mInitialCategoryColor at 0.
                                if (data.length >= 16 && data[15] != null) {
                                    mSelectedCategories = new ArrayList<>(Arrays.asList((Category[]) data[15]));
                                    if (mSelectedCategories.size() > 0) {
                                        mInitialCategoryColor = ((Category) mSelectedCategories.get(0)).getColor();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean showFullscreenInLandscapeOnPhones() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the constructor has already filled the fields, so only the forced
        // left-to-right direction is applied, to the activity's whole window. After recreation
        // every field is read back from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (mForceLtr) {
                mActivity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        } else {
            mPreLoadedColors = savedInstanceState.getIntArray("key.extra.pre.loaded.colors");
            mSelectedColor = savedInstanceState.getInt("key.extra.selected.color");
            mCustomPicker = savedInstanceState.getBoolean("key.extra.custom.picker");
            mShowOpacity = savedInstanceState.getBoolean("key.extra.show.opacity");
            mLastUsedColorType = savedInstanceState.getInt("key.extra.last.used.color.type");
            mCustomColorButtonTxt = savedInstanceState.getString("key.extra.custom.color.button.text");
            mCustomColor = savedInstanceState.getInt("key.extra.custom.color");
            mCustomButtonIsNoFill = savedInstanceState.getBoolean("key.extra.custom.button.is.no.fill");
            mIsBaseItem = savedInstanceState.getBoolean("key.extra.is.base.item");
            mAccountType = savedInstanceState.getString("key.extra.account.type");
            mTmpCustomColors = savedInstanceState.getIntArray("key.extra.tmp.custom.colors");
            ArrayList buf = savedInstanceState.getParcelableArrayList("key.extra.untouched.value.items");
            mUntouchedValueItems = buf != null ? (BaseItem[]) buf.toArray(new BaseItem[0]) : null;
            mUntouchedValueInt = savedInstanceState.getInt("key.extra.untouched.value.int");
            mUntouchedValueString = savedInstanceState.getString("key.extra.untouched.value.string");
            mUntouchedValueString2 = savedInstanceState.getString("key.extra.untouched.value.string.2");
            mIsMsSyncCollection = savedInstanceState.getBoolean("key.extra.is.ms.sync.collection");
            mMsShowAutoColorMessage = savedInstanceState.getBoolean("key.extra.ms.show.auto.color.message");
            mSelectedCategories = savedInstanceState.getParcelableArrayList("key.extra.ms.selected.categories");
            mInitialCategoryColor = savedInstanceState.getInt("key.extra.ms.initial.category.color");
        }

        // Runs after both branches. After recreation mSelectedColor holds the selection saved at
        // that moment, so that becomes the start color. With the eight-slot layout mCustomColor is
        // 0, so a selected color of 0 also sets mCalendarColorSelected below.
        mStartColor = mSelectedColor;

        // only true if the selected color equals the custom color
        // or if a category is selected and the selected color equals the initial category color
        mCalendarColorSelected = mSelectedColor == mCustomColor || (mSelectedCategories != null && mSelectedColor == mInitialCategoryColor);

        // getColors sizes its array from mLastUsedCustomColors, so this must be loaded before any
        // grid is filled.
        mLastUsedCustomColors = getLastUsedColors();
        // getDimension returns pixels; the cast truncates any fraction.
        mColorPadding = (int) getResources().getDimension(R.dimen.dialog_colors_grid_item_padding);
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // While the auto-color hint is pending for a calendar edit, the positive action is held
        // back. A yes/no confirmation opens, its answer runs the positive or the negative path
        // through handleAutoColorCalendar, and false is returned instead of the base result.
        if (showMsAutoColorMessage()) {
            MessageDialogFragment.showDialog(mActivity, this, null, R.string.no, R.string.yes, bundle -> {
                // Yes
                handleAutoColorCalendar(true);
            }, () -> {
                // No
                handleAutoColorCalendar(false);
            }, getString(R.string.ms_auto_color_calendar_dialog_sync_colors_confirm_title), getString(R.string.ms_auto_color_calendar_dialog_sync_colors_confirm_text));
            return false;
        } else {
            return super.onPositiveButtonClicked();
        }
    }

    /**
     * Only a CalendarEditDialogFragment caller can trigger the message; for any other caller the
     * positive button proceeds directly.
     */
    protected boolean showMsAutoColorMessage() {
        if (mCallerFragment instanceof CalendarEditDialogFragment) {
            return mMsShowAutoColorMessage;
        }
        return false;
    }

    /**
     * Yes clears the pending flag, stores the hint as shown, runs the base positive handling, then
     * finishes the dialog and pops its fragment. No keeps the flag set, stores false and runs only
     * the base negative handling.
     */
    protected void handleAutoColorCalendar(boolean autoColorState) {
        mMsShowAutoColorMessage = !autoColorState;
        SettingsHelper.Setup.setMsSyncAutoColorHintShown(mActivity, autoColorState);
        if (autoColorState) {
            super.onPositiveButtonClicked();
        } else {
            super.onNegativeButtonClicked();
        }
        if (autoColorState) {
            finishDialogAndPopFragment(false);
        }
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        return getColorPickerContentView();
    }

    protected View getColorPickerContentView() {
        View view = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_colors);

        // The headers and the second grid are used only in base-item and MS-collection modes,
        // where the palette is split into two grids.
        TextView headerOne = view.findViewById(R.id.dialog_colors_supported_by_google);
        TextView headerTwo = view.findViewById(R.id.dialog_colors_not_supported_by_google);
        mColorGridOne = view.findViewById(R.id.dialog_colors_grid_one);
        mExtraColorGrid = view.findViewById(R.id.dialog_colors_grid_two);
        mButton = view.findViewById(R.id.dialog_colors_button);
        mPicker = view.findViewById(R.id.dialog_colors_picker);

        //extra space in dp reserved besides the grids
        int gridMargin = 20;
        //padding of the dialog card in dp (left and right)
        int dialogCardPadding = (int) (getResources().getDimension(R.dimen.dialog_card_bg_padding_left_right) / getResources().getDisplayMetrics().density) * 2;
        //current number of columns in the grids
        int columnCount;
        //current width in dp reserved for each color box
        int gridItemWidth = 0;

        // Columns = usable width in dp divided by the per-swatch width, capped. The card padding
        // is converted from pixels to dp and truncated before doubling. Assuming 16dp per side: a
        // tablet 800dp wide gives (800 − 32 − 20) / 58 = 12, capped to 11; a phone 360dp wide in
        // portrait gives 308 / 48 = 6; 640dp in landscape gives 588 / 48 = 12, capped to 11.
        if(Util.isTablet (mActivity)){
            gridItemWidth = 58;
            columnCount = Math.min ( (getResources ().getConfiguration ().screenWidthDp - dialogCardPadding - gridMargin) / gridItemWidth, 11);
        } else {//use current screen width to ensure that all colors fit on screen
            boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            gridItemWidth = 48;
            columnCount = Math.min ( (getResources ().getConfiguration ().screenWidthDp - dialogCardPadding - gridMargin) / gridItemWidth,
                                        isLandscape ? 11 : 9 );//max 9 columns in portrait mode
        }

        // Both grids get the same count, so their columns line up.
        mColorGridOne.setColumnCount(columnCount);
        mExtraColorGrid.setColumnCount(columnCount);

        // In base-item mode the main grid shows the preloaded colors as given, and the extra grid
        // shows the fixed base-item palette followed by last-used, session and start colors. MS
        // mode does the same with the Google calendar palette. Otherwise one grid holds everything
        // and mExtraColors stays null.
        if(mIsBaseItem) { // for base item
            mColors = mPreLoadedColors;
            mExtraColors = getColors(true, false);
        } else if(mIsMsSyncCollection) { // for ms collection
            mColors = mPreLoadedColors;
            mExtraColors = getColors(false, true);
        } else {
            mColors = getColors (false, false);
        }

        // Both headers and the extra grid appear only in the two-grid modes; the first header's
        // text depends on the account type and the mode.
        headerOne.setVisibility(mIsBaseItem || mIsMsSyncCollection ? View.VISIBLE : View.GONE);
        headerTwo.setVisibility(mIsBaseItem || mIsMsSyncCollection ? View.VISIBLE : View.GONE);
        headerOne.setText(getFirstHeaderString(mAccountType, mIsMsSyncCollection));
        mExtraColorGrid.setVisibility(mIsBaseItem || mIsMsSyncCollection ? View.VISIBLE : View.GONE);

        // The button is shown only when a label was supplied. In no-fill mode it gets a
        // transparent swatch instead of mCustomColor.
        mButton.setText(mCustomColorButtonTxt);
        if(!mCustomButtonIsNoFill) {
            mButton.setColor(mCustomColor, false, false);
        } else {
            mButton.setColor(Color.TRANSPARENT, true, true);
        }
        mButton.setVisibility(mCustomColorButtonTxt != null ? View.VISIBLE : View.GONE);
        mButton.setOnClickListener(this);
        mPicker.setVisibility(mCustomPicker ? View.VISIBLE : View.GONE);
        // The picker entry starts transparent; fillColorGrid may then draw the selected color on
        // it.
        mPicker.setColor(Color.TRANSPARENT, true, false);
        mPicker.setOnClickListener(this);
        mPicker.setText(mShowOpacity ? R.string.select_custom_color_transparency : R.string.select_custom_color);

        // Fills the swatches and may recolor the picker entry, so it must follow the view lookups
        // above.
        updateColorGrids();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Keys must match those read in onCreate. The untouched items are stored as a parcelable
        // ArrayList and turned back into an array on restore.
        outState.putIntArray("key.extra.pre.loaded.colors", mPreLoadedColors);
        outState.putInt("key.extra.selected.color", mSelectedColor);
        outState.putBoolean("key.extra.custom.picker", mCustomPicker);
        outState.putBoolean("key.extra.show.opacity", mShowOpacity);
        outState.putInt("key.extra.last.used.color.type", mLastUsedColorType);
        outState.putString("key.extra.custom.color.button.text", mCustomColorButtonTxt);
        outState.putInt("key.extra.custom.color", mCustomColor);
        outState.putBoolean("key.extra.custom.button.is.no.fill", mCustomButtonIsNoFill);
        outState.putBoolean("key.extra.is.base.item", mIsBaseItem);
        outState.putString("key.extra.account.type", mAccountType);
        outState.putIntArray("key.extra.tmp.custom.colors", mTmpCustomColors);
        outState.putParcelableArrayList("key.extra.untouched.value.items", mUntouchedValueItems != null ? new ArrayList<>(Arrays.asList(mUntouchedValueItems)) : null);
        outState.putInt("key.extra.untouched.value.int", mUntouchedValueInt);
        outState.putString("key.extra.untouched.value.string", mUntouchedValueString);
        outState.putString("key.extra.untouched.value.string.2", mUntouchedValueString2);
        outState.putBoolean("key.extra.is.ms.sync.collection", mIsMsSyncCollection);
        outState.putBoolean("key.extra.ms.show.auto.color.message", mMsShowAutoColorMessage);
        outState.putParcelableArrayList("key.extra.ms.selected.categories", mSelectedCategories);
        outState.putInt("key.extra.ms.initial.category.color", mInitialCategoryColor);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        // Returns no title string.
        return null;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Rebinds the positive listener after an orientation change by mapping the dialog tag to
        // the matching method on the caller fragment or activity, each guarded by a type check. An
        // unknown tag, or a caller of another type, leaves the listener unchanged.
        switch(tag) {
            case "TAG:color.picker.dialog.fragment.calendar.edit.calendar.color": {
                if(mCallerFragment instanceof CalendarEditDialogFragment)
                    setOnPositiveButtonClickedListener(((CalendarEditDialogFragment) mCallerFragment)::setCollectionColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.group.edit.calendar.color": {
                if(mCallerFragment instanceof CollectionGroupDialogFragment)
                    setOnPositiveButtonClickedListener(((CollectionGroupDialogFragment) mCallerFragment)::setCollectionColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.edit.calendar.color": {
                if(mActivity instanceof EditActivity)
                    setOnPositiveButtonClickedListener(((EditActivity) mActivity)::setColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.main.event.color": {
                if(mActivity instanceof MainActivity)
                    setOnPositiveButtonClickedListener(((MainActivity) mActivity)::setColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.template.edit.color": {
                if(mCallerFragment instanceof TemplateDialogFragment)
                    setOnPositiveButtonClickedListener(((TemplateDialogFragment) mCallerFragment)::setColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.colorize.days": {
                if(mCallerFragment instanceof MonthFragment)
                    setOnPositiveButtonClickedListener(((MonthFragment) mCallerFragment)::setColorizeDaysColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.theme.color.pref.day": {
                if(mCallerFragment instanceof ThemeColorPreferences)
                    setOnPositiveButtonClickedListener(((ThemeColorPreferences) mCallerFragment)::applyWeekdayColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.theme.color.pref": {
                if (mCallerFragment instanceof ThemeColorPreferences)
                    setOnPositiveButtonClickedListener(((ThemeColorPreferences) mCallerFragment)::applyAdditionalElementColor);
                break;
            }
            case "TAG:color.picker.dialog.fragment.theme.color.widget.prefs": {
                if (mCallerFragment instanceof WidgetPreferenceFragment)
                    setOnPositiveButtonClickedListener(((WidgetPreferenceFragment) mCallerFragment)::setChosenColor);
                break;
            }
        }
    }

    // returns the last used colors based on the color type
    private int[] getLastUsedColors() {

        // The stored value is a JSON array of strings, each parsed as a decimal int, so
        // ["12","34"] gives {12, 34}; an entry that isn't a number makes parseInt throw. Types 2,
        // 3 and 6 read the dark- or light-theme list for the current theme.
        int[] result;
        String strLastUsedColor = null;
        switch(mLastUsedColorType) {
            case 1: { // event color last used colors
                strLastUsedColor = SettingsHelper.Eventdefaults.getEventColorsLastUsed(mActivity);
                break;
            }
            case 2: { // week day colors last used colors
                strLastUsedColor = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity))
                        ? SettingsHelper.Themecolor.getDarkThemesWeekdayColorsLastUsed(mActivity)
                        : SettingsHelper.Themecolor.getLightThemesWeekdayColorsLastUsed(mActivity);
                break;
            }
            case 3: { // ui element colors last used colors
                strLastUsedColor = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity))
                        ? SettingsHelper.Themecolor.getDarkThemesUiElementsColorLastUsed(mActivity)
                        : SettingsHelper.Themecolor.getLightThemesUiElementsColorLastUsed(mActivity);
                break;
            }
            case 4: { // Calendar UI last used colors
                strLastUsedColor = SettingsHelper.UiCalendarColors.getCollectionColorsLastUsed(mActivity);
                break;
            }
            case 5: { // widget ui element last used colors
                strLastUsedColor = SettingsHelper.Widget.getWidgetUiElementColorsLastUsed(mActivity);
                break;
            }
            case 6: { // month colorize colors last used colors
                strLastUsedColor = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity))
                        ? SettingsHelper.Month.getDarkThemesColorizeDaysCustomColorsLastUsed(mActivity)
                        : SettingsHelper.Month.getLightThemesColorizeDaysCustomColorsLastUsed(mActivity);
                break;
            }
            default: {
                break;
            }
        }

        // A null string, as for an unknown type, yields an empty array, so getColors can add its
        // length without a null check.
        if(strLastUsedColor != null) {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            ArrayList<String> list = Util.getGson().fromJson(strLastUsedColor, type);
            result = new int[list.size()];
            for(int i = 0; i<list.size(); i++) {
                result[i] = Integer.parseInt(list.get(i));
            }
        } else {
            result = new int[0];
        }

        return result;
    }

    /**
     * Builds one flat array in order: base palette, last-used colors, session colors, and an
     * optional trailing start color. With 3 base, 2 last-used and 1 session color the size is 6:
     * base fills 0–2, the loop leaves currentCheckedPosition at 2, the increment makes it 3,
     * last-used fills 3–4 and the session color lands at 5.
     */
    private int[] getColors(boolean isBaseItem, boolean isMsSyncCollection) {

        int[] colors;
        int currentCheckedPosition = 0;

        if(isBaseItem) {
            // for base items
            colors = new int[EventUtil.ADDITIONAL_BASE_ITEM_COLORS.length + mLastUsedCustomColors.length + (mTmpCustomColors != null ? mTmpCustomColors.length : 0)];
            for(int i = 0; i < EventUtil.ADDITIONAL_BASE_ITEM_COLORS.length; i++){
                colors[i] = EventUtil.ADDITIONAL_BASE_ITEM_COLORS[i];
                currentCheckedPosition = i;
            }
        } else if (isMsSyncCollection) {
            // for ms sync colors
            colors = new int[EventUtil.GOOGLE_CALENDAR_COLORS.length + mLastUsedCustomColors.length + (mTmpCustomColors != null ? mTmpCustomColors.length : 0)];
            for(int i = 0; i < EventUtil.GOOGLE_CALENDAR_COLORS.length; i++){
                colors[i] = EventUtil.GOOGLE_CALENDAR_COLORS[i];
                currentCheckedPosition = i;
            }
        } else {
             // for all other pickers
            colors = new int[mPreLoadedColors.length + mLastUsedCustomColors.length + (mTmpCustomColors != null ? mTmpCustomColors.length : 0)];
            for(int i = 0; i < mPreLoadedColors.length; i++){
                colors[i] = mPreLoadedColors[i];
                currentCheckedPosition = i;
            }
        }

        // add last used colors
        currentCheckedPosition++;
        // Continues from the slot after the last base entry.
        for (int color : mLastUsedCustomColors) {
            colors[currentCheckedPosition] = color;
            currentCheckedPosition++;
        }

        // add tmp custom colors
        if(mTmpCustomColors != null) {
            for (int color : mTmpCustomColors) {
                colors[currentCheckedPosition] = color;
                currentCheckedPosition++;
            }
        }

        // if the start color is not in colors add the start color to the end of the colors list
        //this ensures the original color is shown in the colors
        if(mStartColor != mCustomColor && !ColorUtil.arrayContainsColor(colors, mStartColor)
                && !ColorUtil.arrayContainsColor(mPreLoadedColors, mStartColor)
                && !ColorUtil.isColorEqualsCategoryColor(mStartColor, mSelectedCategories)) {
            //create a new colors array with an additional field
            int i = colors.length;
            // Reached only when the start color is not the custom color, not already in this array
            // or the preloaded colors, and not a selected category's color. Checking the preloaded
            // colors keeps a color shown in the main grid from reappearing in the extra grid. A
            // 6-entry array grows to 7, with the start color at index 6.
            int[] newColors = new int[i + 1];
            //copy colors array
            System.arraycopy(colors, 0, newColors, 0, colors.length);
            //add start color to the end of the array
            newColors[i] = mStartColor;
            colors = newColors;
        }
        return colors;
    }

    /**
     * Keeps the order and drops every 0 entry, so {5, 0, 7, 0} becomes {5, 7}; an empty input
     * gives an empty array.
     */
    public static int[] removeInvalidMsColors(int[] colors) {
        // remove colors with value 0 from list
        return Arrays.stream(colors)
                .filter(i -> i != 0)
                .toArray();
    }

    /**
     * A Google account type takes precedence. The Outlook header is used only for an MS collection
     * that is not a base item; every other case gets the standard header.
     */
    private String getFirstHeaderString(String accountType, boolean isMsSyncCollection) {
        if (isGoogleAccount(accountType)) {
            return mActivity.getString(R.string.color_picker_dialog_colors_supported_by_google_header);
        } else if(isMsSyncCollection && !mIsBaseItem) {
            return mActivity.getString(R.string.ms_color_picker_dialog_colors_supported_by_outlook_header);
        } else {
            return mActivity.getString(R.string.color_picker_dialog_colors_standard_colors_header);
        }
    }

    /**
     * Exact, case-sensitive match; a null type yields false.
     */
    private boolean isGoogleAccount(String accountType) {
        return accountType != null && accountType.equals("com.google");
    }

    /**
     * The extra grid is refilled only in the two-grid modes, the only modes in which it is
     * visible.
     */
    private void updateColorGrids() {
        fillColorGrid(mActivity, mColorGridOne, mColors);
        if(mIsBaseItem || mIsMsSyncCollection) {
            fillColorGrid(mActivity, mExtraColorGrid, mExtraColors);
        }
    }

    /**
     * Reuses existing swatch views. The grid is grown or shrunk to the number of colors, then
     * every remaining child is rebound. A null grid is skipped, and null items empties the grid.
     */
    private void fillColorGrid(Context context, GridLayout grid, final int[] items) {
        if (grid == null) {
            return;
        }

        final int childCount = grid.getChildCount();
        final int colorCount = items != null ? items.length : 0;

        int i;


        // For example, 9 children and 12 colors inflate three new swatches. When there are more
        // children than colors the bound is negative and nothing is added.
        for (i = 0; i < colorCount - childCount; i++) {
            // add new child if needed
            grid.addView(LayoutInflater.from(context).inflate(R.layout.dialog_colors_item, grid, false));
        }

        // For example, 12 children and 9 colors remove three from the front. Every remaining child
        // is rebound below, so which ones go does not matter.
        for (i = 0; i < childCount - colorCount; i++) {
            // remove child
            grid.removeViewAt(0);
        }


        for (i = 0; i < colorCount; i++) {
            // add padding if needed

            final int color = items[i];

            ImageView colorCheckBox = (ImageView) grid.getChildAt(i);
            Drawable checkBoxColor;

            // With opacity shown, the selected swatch uses the full grid-item size and the others
            // are reduced by the padding on both sides, so their image fits inside that padding.
            // Without opacity, 0 keeps the drawable's own size.
            int imageSize;//if 0 will show the original colorbox size
            if(mShowOpacity) {
                imageSize = (int) context.getResources().getDimension(R.dimen.dialog_colors_grid_item_size);
                if(color != mSelectedColor) {
                    imageSize -= (mColorPadding * 2);
                }
            } else {
                imageSize = 0;
            }
            checkBoxColor = ColorUtil.getColorDrawable(getResources(), colorCheckBox.getDrawable(), color, false, mShowOpacity, imageSize, context, false);
            colorCheckBox.setImageDrawable(checkBoxColor);

            // Dropping the padding on the selected swatch makes it appear larger than the rest.
            if (color == mSelectedColor) {
                colorCheckBox.setPadding(0, 0, 0, 0);
            } else {
                colorCheckBox.setPadding(mColorPadding, mColorPadding, mColorPadding, mColorPadding);
            }

            colorCheckBox.setClickable(true);
            colorCheckBox.setFocusable(true);
            // The tag carries the color int that onClick reads back; the content description is
            // the label followed by the decimal color value.
            colorCheckBox.setTag(color);
            colorCheckBox.setContentDescription(mActivity.getString(R.string.widget_colorbox) + color);
            colorCheckBox.setOnClickListener(this);
        }
        // Recolors the picker entry with the selection when it is neither the custom color nor the
        // first category's color, or when it equals one of the two listed values. The no-fill
        // Integer.MAX_VALUE value is not drawn. This runs once per filled grid.
        if((mSelectedColor != mCustomColor && !(mSelectedCategories != null && mSelectedColor == mInitialCategoryColor))
                || mSelectedColor == -1
                || mSelectedColor == -14935012) {
            if(!mCustomButtonIsNoFill || mSelectedColor != Integer.MAX_VALUE) {
                mPicker.setColor(mSelectedColor, false, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the free picker seeded with the current color and the opacity flag; its result
        // comes back through handleSelectedColor.
        if (v == mPicker) {
            CustomColorPickerDialogFragment.showDialog(mActivity, this, "TAG:cusom.color.picker.dialog.fragment", R.string.cancel, R.string.ok, this::handleSelectedColor, mSelectedColor, mShowOpacity);
        } else if(v == mButton) {
            // In no-fill mode this selects the Integer.MAX_VALUE marker and bolds the label;
            // otherwise it selects the custom color and sets the calendar flag. The picker entry
            // is reset to transparent in both cases.
            if (mCustomButtonIsNoFill) {
                mCalendarColorSelected = false;
                mSelectedColor = Integer.MAX_VALUE;
                mPicker.setColor(Color.TRANSPARENT, true, false);
                mButton.setTypeface(null, Typeface.BOLD);
            } else {
                mCalendarColorSelected = true;
                mSelectedColor = mCustomColor;
                mPicker.setColor(Color.TRANSPARENT, true, false);
            }
            updateColorGrids();
        } else {
            // Any other view is a grid swatch whose tag holds its color.
            mCalendarColorSelected = false;
            mSelectedColor = (int) v.getTag();
            updateColorGrids();
        }
        // Any selection other than the button unbolds the no-fill label again.
        if (mCustomButtonIsNoFill && !(v == mButton)) {
            mButton.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Ignores a null result or one without the color key. A new color is appended to the session
     * list only when addColorToTmpColors finds it in no list, so session {A, B} plus new color C
     * becomes {A, B, C}. The array holding session colors is then rebuilt: the extra grid's in the
     * two-grid modes, the main grid's otherwise.
     */
    public void handleSelectedColor(Bundle result) {
        if(result != null && result.containsKey("return_extra_selected_color")) {

            mCalendarColorSelected = false;
            mSelectedColor = result.getInt("return_extra_selected_color");

            int[] newColors = new int[mTmpCustomColors != null ? mTmpCustomColors.length + 1 : 1];
            if(mTmpCustomColors != null && addColorToTmpColors(mSelectedColor)) {
                System.arraycopy(mTmpCustomColors, 0, newColors, 0, mTmpCustomColors.length);
                newColors[newColors.length - 1] = mSelectedColor;
                mTmpCustomColors = newColors;
            } else if(addColorToTmpColors(mSelectedColor)) {
                mTmpCustomColors = new int[]{mSelectedColor};
            }

            if(mIsBaseItem) { // for base item
                mExtraColors = getColors(true, false);
            } else if(mIsMsSyncCollection) { // for ms collection
                mExtraColors = getColors(false, true);
            } else {
                mColors = getColors(false, false);
            }

            updateColorGrids();
        }
    }

    /**
     * Rejects the no-fill marker and any color already in the session, preloaded, main, extra or
     * last-used lists. Without a session list, the same checks run on mSelectedColor, which
     * handleSelectedColor has just set to the new color.
     */
    private boolean addColorToTmpColors(int newColor) {
        if (mCustomButtonIsNoFill && newColor == Integer.MAX_VALUE) {
            return false;
        } else if (mTmpCustomColors != null) {
            return !ColorUtil.arrayContainsColor(mTmpCustomColors, newColor)
                    && !ColorUtil.arrayContainsColor(mPreLoadedColors, newColor)
                    && !ColorUtil.arrayContainsColor(mColors, newColor)
                    && !ColorUtil.arrayContainsColor(mExtraColors, newColor)
                    && !ColorUtil.arrayContainsColor(mLastUsedCustomColors, newColor);
        } else {
            return !ColorUtil.arrayContainsColor(mPreLoadedColors, mSelectedColor)
                    && !ColorUtil.arrayContainsColor(mColors, mSelectedColor)
                    && !ColorUtil.arrayContainsColor(mExtraColors, mSelectedColor)
                    && !ColorUtil.arrayContainsColor(mLastUsedCustomColors, mSelectedColor);
        }
    }

    @Override
    protected Bundle returnValues() {
        // Reports whether the choice came from the preloaded colors. With preloaded {3, 7}, a
        // selection of 7 gives true and a free-picker color outside that list gives false.
        // Choosing the no-fill marker also counts as true.
        boolean isFromPalette = false;
        if(!mCustomButtonIsNoFill || mSelectedColor != Integer.MAX_VALUE) {
            if(mPreLoadedColors != null) {
                for (int value : mPreLoadedColors) {

                    if (value == mSelectedColor) {
                        isFromPalette = true;
                    }
                }
            }
        } else {
            isFromPalette = true;
        }

        // The untouched items are added only when non-null; every other key is always written,
        // even when its value is null.
        Bundle result = new Bundle();
        result.putInt("content_selected_color", mSelectedColor);
        result.putIntArray("content_tmp_custom_colors", mTmpCustomColors);
        result.putBoolean("content_is_from_palette", isFromPalette);
        result.putBoolean("content_calendar_color_selected", mCalendarColorSelected);
        if(mUntouchedValueItems != null) {
            result.putParcelableArrayList("content_untouched_value_items", new ArrayList<>(Arrays.asList(mUntouchedValueItems)));
        }
        result.putInt("content_untouched_value_int", mUntouchedValueInt);
        result.putString("content_untouched_value_string", mUntouchedValueString);
        result.putString("content_untouched_value_string_2", mUntouchedValueString2);
        return result;
    }
}
