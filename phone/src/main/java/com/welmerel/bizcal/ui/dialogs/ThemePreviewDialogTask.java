/*
 * Builds one preview image per list slot by recoloring a single shared preview layout (action bar,
 * favorite bar, weekday header, month grid and a floating action button) for that slot's theme,
 * then measuring and drawing it into an RGB_565 bitmap stored in a caller-owned array.
 * onPreExecute first prepares the layout for theme 0 on the UI thread. doInBackground then walks
 * the bitmap array index by index. For each index it calls setupViewPreview and then
 * getBitmapFromView, and publishes progress so onProgressUpdate can refresh the list adapter. The
 * caller must supply a position-to-theme map, an error array at least as long as the bitmap array,
 * and a weekday header whose children are TextViews.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.FavoriteBarAdapter;
import com.welmerel.bizcal.ui.FavoriteBarFragment;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.FavoriteBarLayout;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.MonthView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * This task renders one bitmap per theme position into an array shared with the dialog's list.
 * Each bitmap is a snapshot of the same preview layout, recolored for that theme.
 */
public class ThemePreviewDialogTask extends AsyncTask<Void, Void, Void> {
    /**
     * One packed measure spec, mode EXACTLY plus a size, built once in the constructor and reused
     * for every slot. Because of this, every full-size preview has the same pixel dimensions, and
     * the only bitmap size that differs is the 10 x 10 placeholder from getBitmapFromView.
     */
    private final int mMeasureSpec;
    /**
     * Weak references let the activity, the views and the shared arrays be collected while the
     * task runs. Each one is read with get() at the point of use.
     */
    private final WeakReference<Activity> mActivity;
    /**
     * Set to true at index i when building that position's bitmap ran out of memory.
     */
    private final WeakReference<boolean[]> mError;
    /**
     * Output array owned by the caller, where slot i receives the image for list position i. The
     * task never resizes it, so its length alone fixes how many previews are drawn. A slot whose
     * render hits OutOfMemoryError keeps its earlier content, which is null if the caller never
     * filled it.
     */
    private final WeakReference<Bitmap[]> mBitmaps;
    /**
     * Used only to call notifyDataSetChanged from onProgressUpdate, which calls get() on it
     * directly. The adapter therefore has to stay strongly referenced elsewhere while progress is
     * being published.
     */
    private final WeakReference<ThemeColorPreferencePreviewDialog.MultiRowListAdapter> mAdapter;
    /**
     * Receives the weekday, today, adjacent-month, grid-line and day-number colors for each slot.
     * setupViewPreview reaches it only through this field, not through findViewById on the preview
     * root.
     */
    private final WeakReference<MonthView> mMonthView;
    /**
     * Root of the layout that is recolored, measured and drawn for every slot. The action bar,
     * weekday header and favorite bar are found under it by id on each setup call, and
     * setupViewPreview returns this same object every time.
     */
    private final WeakReference<LinearLayout> mThemePreview;
    /**
     * Its background tint and plus icon are changed per theme. Like the month view, it is reached
     * only through this field and is not looked up under the preview root.
     */
    private final WeakReference<FloatingActionButton> mFab;
    /**
     * Maps list position to theme id. Because the type is raw, keys and values must both be
     * Integer.
     */
    private final WeakReference<HashMap> mThemeIdOrder;

    /**
     * The bitmap and error arrays are filled in place, and the adapter is notified as each slot is
     * done.
     */
    ThemePreviewDialogTask(Activity activity, int width, FloatingActionButton fab, Bitmap[] bitmaps, boolean[] error, ThemeColorPreferencePreviewDialog.MultiRowListAdapter adapter, LinearLayout themePreviewBase, HashMap themeOrder, MonthView monthView) {
        // Each argument is wrapped right away and no strong reference is kept, so only the
        // caller's own references keep these objects alive while the task runs.
        mActivity = new WeakReference<>(activity);
        // The same spec is used for both width and height in getBitmapFromView, so previews are
        // square at twice the given width. For example, a width of 300 gives an exact 600 x 600
        // measure. The value is treated as pixels because it goes straight into a measure spec.
        mMeasureSpec = View.MeasureSpec.makeMeasureSpec(width * 2, View.MeasureSpec.EXACTLY);
        mFab = new WeakReference<>(fab);
        mBitmaps = new WeakReference<>(bitmaps);
        mError = new WeakReference<>(error);
        mAdapter = new WeakReference<>(adapter);
        mThemePreview = new WeakReference<>(themePreviewBase);
        // The map is held as given, so any entry the caller changes before a slot is set up is the
        // value that slot sees.
        mThemeIdOrder = new WeakReference<>(themeOrder);
        mMonthView = new WeakReference<>(monthView);
    }

    /**
     * This runs on the UI thread before doInBackground. It renders position -1, which means theme
     * 0, and discards the bitmap. The shared layout is left colored and laid out for theme 0.
     */
    @Override
    protected void onPreExecute() {
        //generate bitmap for step 0 for on screen layout
        getBitmapFromView(setupViewPreview(-1));
    }

    /**
     * This runs on a worker thread and recolors the shared views there. Slots are filled strictly
     * in array order, and each is drawn before the next setup starts.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        //generate all bitmaps in background
        if (mBitmaps.get() != null) {
            // The array is fetched again on each use, since only a weak reference is held.
            for (int i = 0; i < mBitmaps.get().length; i++) {
                // Declared outside the try so that a failed setup leaves null here and the draw
                // step below still runs for the same index.
                LinearLayout viewPreview = null;
                // If setup throws IllegalStateException, viewPreview stays null. getBitmapFromView
                // then returns its 10 x 10 placeholder for this slot.
                try {
                    // Index i is passed as the list position, so the map needs a key for every
                    // index from 0 to the array length minus one. For example, index 3 with no key
                    // 3 in the map renders theme 0.
                    viewPreview = setupViewPreview(i);
                } catch (IllegalStateException ignored) {
                }
                // OutOfMemoryError is an Error, not an Exception, so it passes through both
                // catches in getBitmapFromView and lands here. In that case the slot keeps
                // whatever it held before, and the error flag is set instead.
                try {
                    // getBitmapFromView returns either a full-size bitmap or the 10 x 10
                    // placeholder, and either one replaces whatever the slot held. With a
                    // constructor width of 300, a normal slot receives a 600 x 600 RGB_565 bitmap.
                    mBitmaps.get()[i] = getBitmapFromView(viewPreview);
                } catch (OutOfMemoryError e) {
                    // mError is indexed with the same i as the bitmap array, so it must be at
                    // least as long as that array.
                    mError.get()[i] = true;
                    // After logging, the loop goes on to the next index, so one failed slot does
                    // not stop the later previews from being attempted.
                    LogUtil.logOutOfMemory(e);
                }
                // Progress is published after every slot, whether it failed or not, so the list
                // refreshes once per position.
                publishProgress();
            }
        }
        // Nothing is handed on after the loop. The list learns about finished slots only through
        // the per-slot progress refreshes and the arrays it shares with the task.
        return null;
    }

    /**
     * This runs on the UI thread after each slot, so the list can show the newly filled bitmap.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        //redraw listview
        mAdapter.get().notifyDataSetChanged();
    }

    // applying the colors and return the generated view for further processing
    private LinearLayout setupViewPreview(int position) {
        // The action bar and weekday header are looked up again on every call, from the one shared
        // layout.
        IconTextView actionbar = mThemePreview.get().findViewById(R.id.themecolor_preview_actionbar);
        // If this id is not present under the preview root, findViewById returns null and the next
        // line throws NullPointerException before any theme color is read.
        LinearLayout weekController = mThemePreview.get().findViewById(R.id.themecolor_preview_month_header_weekdays);
        // bringToFront moves the weekday header to the top of its parent's drawing order, so it
        // draws above its siblings in the bitmap.
        weekController.bringToFront();

        // The resolved id selects one branch in each of the two switches and is also handed to
        // ThemeUtil and MonthView. For example, a map entry 5 to 7 makes position 5 use case 7
        // everywhere.
        int themeId;
        // The position is looked up as a boxed Integer key, and the stored value must be an
        // Integer or the cast throws ClassCastException. The lookup also runs for -1; the check
        // below then ignores its result.
        Integer themeIdAtPosition = (Integer) mThemeIdOrder.get().get(position);
        // Negative positions and positions with no entry in the map fall back to theme 0. This is
        // why onPreExecute's call with -1 always renders theme 0.
        if (position >= 0 && themeIdAtPosition != null) {
            // The null check in the condition runs first, so this unboxing of the Integer cannot
            // throw NullPointerException.
            themeId = themeIdAtPosition;
        } else {
            // Reached for position -1 from onPreExecute and for any list position missing from the
            // map, such as position 23 when the map only holds keys 0 to 22.
            themeId = 0;
        }

        // ThemeUtil receives the raw themeId. Only the switch below maps ids outside 0 to 22 onto
        // the light values, so these four colors and the switch colors can come from different
        // themes for such ids.
        int actionbarColor = ThemeUtil.getActionbarColor(mActivity.get(), themeId);
        // Only the first entry of each returned array is used here.
        int favoritebarIconTextColor = ThemeUtil.getFavoritebarTextColors(mActivity.get(), themeId)[0];
        // Passed together with the text color above to setPreviewMode on the favorite bar further
        // down.
        int favoritebarBackgroundColor = ThemeUtil.getFavoritebarColor(mActivity.get(), themeId);
        // Only the first color is used, and it is wrapped as a single-state tint list, so every
        // button state shows the same color in the preview.
        int fabBackgroundColor = ThemeUtil.getFabColors(mActivity.get(), themeId)[0];
        // This and the other unassigned locals below get a value in every switch branch. Java's
        // definite-assignment check rejects a new case that forgets one of them, because they are
        // read after the switch.
        int todayColor;
        // Computed before the switch, through a second switch on the same id inside
        // getWeekdaysColors. The two switches must therefore agree on which ids they handle.
        int[] weekdayColors = getWeekdaysColors(themeId);
        int dayOfLastNextMonthBackgroundColor;
        int weekTextColor;
        int bgWeekday;
        String actionbarText;
        int gridLineColor;
        int dayNumbersPresentColor;
        int dayNumbersPastColor;
        int dayNumbersTodayColor;
        // Every case assigns this, so the initial 0 is never used.
        int actionbarTextColor = 0;

        // Ids 0 to 22 are handled. The default label shares case 0, so an unknown id renders with
        // the light values. Dark variants take the dark_ color resources and light ones the plain
        // resources. Adding a theme needs a case here and in getWeekdaysColors.
        switch (themeId) {
            // default has no statements of its own and sits directly above case 0, so it falls
            // through into case 0's body. Putting a break or other code between them would leave
            // the locals unassigned, and compilation would fail.
            default:
            case 0:
                // In every branch, the today and adjacent-month colors come from
                // Settings.Themecolor getters, while the weekday header, grid background, dividers
                // and day numbers come from color resources. Case 0 uses the plain resources.
                todayColor = Settings.Themecolor.getTodayColorLight(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorLight(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_light);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            // Same shape as case 0, but every resource is a dark_ one and the Settings getters are
            // the Dark variants.
            case 1:
                todayColor = Settings.Themecolor.getTodayColorDark(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDark(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            // Theme 2 is the only theme whose action bar text and icon are black.
            case 2:
                // Apart from its label and the black action bar color, case 2 reads the same plain
                // resources as case 0. Only its Settings getters differ.
                todayColor = Settings.Themecolor.getTodayColorWhite(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorWhite(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_snow_white);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.BLACK;
                break;
            // Reads the same dark_ resources as case 1, with its own FullDark Settings getters and
            // label.
            case 3:
                todayColor = Settings.Themecolor.getTodayColorFullDark(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorFullDark(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_full_dark);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            // From case 0 through case 17, even ids read the plain color resources and odd ids
            // read the dark_ ones. The Settings getters and the label differ in every case.
            case 4:
                todayColor = Settings.Themecolor.getTodayColorBlueDiamond(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorBlueDiamond(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_blue_diamond);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 5:
                todayColor = Settings.Themecolor.getTodayColorDarkBlueDiamond(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDarkBlueDiamond(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark_blue_diamond);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 6:
                todayColor = Settings.Themecolor.getTodayColorCyan(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorCyan(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_ocean_breeze);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 7:
                todayColor = Settings.Themecolor.getTodayColorDarkCyan(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDarkCyan(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark_ocean_breeze);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 8:
                todayColor = Settings.Themecolor.getTodayColorVioletBloom(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorVioletBloom(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_violet_bloom);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 9:
                todayColor = Settings.Themecolor.getTodayColorDarkVioletBloom(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDarkVioletBloom(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark_violet_bloom);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 10:
                todayColor = Settings.Themecolor.getTodayColorLightRed(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorLightRed(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_light_red);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 11:
                todayColor = Settings.Themecolor.getTodayColorDarkRed(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDarkRed(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark_red);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 12:
                todayColor = Settings.Themecolor.getTodayColorMotherNature(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorMotherNature(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_mother_nature);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 13:
                todayColor = Settings.Themecolor.getTodayColorDarkMotherNature(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDarkMotherNature(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark_mother_nature);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 14:
                todayColor = Settings.Themecolor.getTodayColorWarmSunset(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorWarmSunset(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_warm_sunset);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 15:
                todayColor = Settings.Themecolor.getTodayColorDarkWarmSunset(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDarkWarmSunset(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark_warm_sunset);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 16:
                todayColor = Settings.Themecolor.getTodayColorGrey(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorGrey(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_gray);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 17:
                todayColor = Settings.Themecolor.getTodayColorDarkGrey(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorDarkGrey(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_dark_gray);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            // Cases 18 to 21 read the plain resources and set white action bar text, like the even
            // ids below 18, but no odd case follows them.
            case 18:
                todayColor = Settings.Themecolor.getTodayColorStrawberryCake(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorStrawberryCake(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_strawberry_cake);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 19:
                todayColor = Settings.Themecolor.getTodayColorPinkLady(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorPinkLady(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_pink_lady);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 20:
                todayColor = Settings.Themecolor.getTodayColorBlueSky(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorBlueSky(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_blue_sky);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            case 21:
                todayColor = Settings.Themecolor.getTodayColorCaramelCoffee(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorCaramelCoffee(mActivity.get());
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_caramel_coffee);
                gridLineColor = ContextCompat.getColor(mActivity.get(), R.color.month_grid_dividers);
                dayNumbersPresentColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_present);
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_past);
                dayNumbersTodayColor = ContextCompat.getColor(mActivity.get(), R.color.month_day_number_today);
                actionbarTextColor = Color.WHITE;
                break;
            // Theme 22 uses fixed colors instead of the month resources for grid lines and day
            // numbers. Lines and present-day numbers are white, and today's number is black.
            case 22:
                todayColor = Settings.Themecolor.getTodayColorAmoled(mActivity.get());
                dayOfLastNextMonthBackgroundColor = Settings.Themecolor.getLastNextMonthBackgroundColorAmoled(mActivity.get());
                // The grid background and weekday header still use the dark_ resources, as in the
                // odd cases. Only the divider and day-number colors break from that pattern.
                bgWeekday = ContextCompat.getColor(mActivity.get(), R.color.dark_month_grid_bg_present);
                weekTextColor = ContextCompat.getColor(mActivity.get(), R.color.dark_month_header_weekdays);
                actionbarText = mActivity.get().getString(R.string.pref_theme_amoled);
                gridLineColor = Color.WHITE;
                dayNumbersPresentColor = Color.WHITE;
                // Past day numbers come from an amoled_ resource that no other case uses.
                dayNumbersPastColor = ContextCompat.getColor(mActivity.get(), R.color.amoled_month_day_number_past);
                dayNumbersTodayColor = Color.BLACK;
                actionbarTextColor = Color.WHITE;
                break;
        }
        // update components in the view
        mFab.get().setBackgroundTintList(ColorStateList.valueOf(fabBackgroundColor));
        // When the drawable is null, the FAB keeps the icon and tint from the previous position's
        // setup.
        Drawable plus = AppCompatResources.getDrawable(mActivity.get(), R.drawable.ic_add_18dp);
        // The FAB tint was already set above, so a null drawable still changes the button's
        // background color for this theme.
        if (plus != null) {
            // The plus icon is black for themes 2 and 22 and white for all others. This list is
            // separate from actionbarTextColor, which is white for theme 22.
            mFab.get().setImageDrawable(Util.colorizeDrawable(plus, (themeId == 2 || themeId == 22 ? Color.BLACK : Color.WHITE)));
        }

        // Looked up again on each call from the shared root. If the id is missing, the result is
        // null and setPreviewMode throws on the next line.
        FavoriteBarLayout favoriteBar = mThemePreview.get().findViewById(R.id.themecolor_preview_favoritebar);
        // The first argument turns preview mode on. The two colors are this slot's favorite bar
        // text and background, both taken from ThemeUtil for the same themeId.
        favoriteBar.setPreviewMode(true, favoritebarIconTextColor, favoritebarBackgroundColor);
        // A new FavoriteBarAdapter is built on every call, so favorites are reloaded for each
        // preview.
        FavoriteBarAdapter adapter = new FavoriteBarAdapter(mActivity.get(), favoriteBar);
        // A NullPointerException while attaching or loading favorites is only logged. The preview
        // is still drawn with whatever the favorite bar already holds.
        try {
            // The adapter is attached to the layout first, and loadFavorites then fills that same
            // adapter instance.
            favoriteBar.setFavoriteBarLayoutAdapter(adapter);
            FavoriteBarFragment.loadFavorites(mActivity.get(), adapter);
        } catch (NullPointerException e) {
            // Only NullPointerException is caught here. Any other exception from attaching or
            // loading leaves setupViewPreview, and doInBackground catches only
            // IllegalStateException around the setup call.
            LogUtil.logException(e);
        }

        // Colors the header container. The text colors of its children follow in the loop.
        weekController.setBackgroundColor(bgWeekday);
        // Every child of the weekday header must be a TextView, or the cast throws
        // ClassCastException.
        for (int i = 0; i < weekController.getChildCount(); i++) {
            // getChildCount is read again on each pass, and only direct children are visited, so
            // text nested deeper inside the header keeps its previous color.
            TextView child = (TextView) weekController.getChildAt(i);
            child.setTextColor(weekTextColor);
        }
        // Made visible before it is colored, so it is part of measure and draw even if the layout
        // had set it invisible or gone.
        actionbar.setVisibility(View.VISIBLE);
        // actionbarColor came from ThemeUtil with the raw themeId, not from the switch.
        actionbar.setBackgroundColor(actionbarColor);
        // The text is the pref_theme_ string picked in the switch, so each bitmap carries its own
        // label.
        actionbar.setText(actionbarText);
        actionbar.setTextColor(actionbarTextColor);
        // Icon and text share one color, so both are black for theme 2 and white for every other
        // id.
        actionbar.setIconColor(actionbarTextColor);
        // These are seven colors with Sunday first, in the order built by getWeekdaysColors.
        mMonthView.get().setColorBGWeekDays(weekdayColors);
        // The today and adjacent-month colors come from Settings, while the setters after them
        // take the resource or fixed colors chosen in the switch.
        mMonthView.get().setColorBGToday(todayColor);
        mMonthView.get().setLastNextMonthBackgroundColor(dayOfLastNextMonthBackgroundColor);
        // Case 22 makes this white, and the other cases use either month_grid_dividers or
        // dark_month_grid_dividers.
        mMonthView.get().setPaintLineColor(gridLineColor);
        mMonthView.get().setDayNumberPresentColor(dayNumbersPresentColor);
        mMonthView.get().setDayNumberPastColor(dayNumbersPastColor);
        mMonthView.get().setDayNumberTodayColor(dayNumbersTodayColor);
        // This receives the theme id rather than a color, and it is called only after all month
        // colors are set.
        mMonthView.get().invalidateLastNextMonthBackgroundColor(themeId);
        // Every position reuses and recolors this one shared layout, so it must be turned into a
        // bitmap before the next call. doInBackground does this one position at a time. Running
        // two setups before drawing would make both bitmaps show the later theme.
        return mThemePreview.get();
    }

    /**
     * Builds a new seven-entry array on every call, so each slot hands MonthView its own array.
     * Every entry comes from a Settings.Themecolor getter named for the weekday and the theme.
     */
    private int[] getWeekdaysColors(int themeId) {
        // Index 0 is Sunday and index 6 is Saturday, and MonthView receives them in this order.
        int[] weekdayColors = new int[7];

        // The cases here cover the same ids as setupViewPreview's switch, 0 to 22. An id handled
        // in one switch but not the other would pair that theme's month colors with the light
        // weekday colors.
        switch (themeId) {
            // Unknown ids fall through to the light colors, the same as in setupViewPreview.
            default:
            // For id 0 and for any id without its own case, all seven entries come from the Light
            // getters.
            case 0:
                weekdayColors[0] = Settings.Themecolor.getSundayColorLight(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorLight(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorLight(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorLight(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorLight(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorLight(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorLight(mActivity.get());
                break;
            case 1:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDark(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDark(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDark(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDark(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDark(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDark(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDark(mActivity.get());
                break;
            // Unlike setupViewPreview, there is no shared resource pattern here, so every case,
            // including 2 and 22, reads its own seven getters.
            case 2:
                weekdayColors[0] = Settings.Themecolor.getSundayColorWhite(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorWhite(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorWhite(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorWhite(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorWhite(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorWhite(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorWhite(mActivity.get());
                break;
            case 3:
                weekdayColors[0] = Settings.Themecolor.getSundayColorFullDark(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorFullDark(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorFullDark(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorFullDark(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorFullDark(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorFullDark(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorFullDark(mActivity.get());
                break;
            case 4:
                weekdayColors[0] = Settings.Themecolor.getSundayColorBlueDiamond(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorBlueDiamond(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorBlueDiamond(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorBlueDiamond(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorBlueDiamond(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorBlueDiamond(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorBlueDiamond(mActivity.get());
                break;
            case 5:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDarkBlueDiamond(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDarkBlueDiamond(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDarkBlueDiamond(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDarkBlueDiamond(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDarkBlueDiamond(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDarkBlueDiamond(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDarkBlueDiamond(mActivity.get());
                break;
            case 6:
                weekdayColors[0] = Settings.Themecolor.getSundayColorCyan(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorCyan(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorCyan(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorCyan(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorCyan(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorCyan(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorCyan(mActivity.get());
                break;
            case 7:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDarkCyan(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDarkCyan(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDarkCyan(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDarkCyan(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDarkCyan(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDarkCyan(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDarkCyan(mActivity.get());
                break;
            case 8:
                weekdayColors[0] = Settings.Themecolor.getSundayColorVioletBloom(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorVioletBloom(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorVioletBloom(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorVioletBloom(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorVioletBloom(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorVioletBloom(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorVioletBloom(mActivity.get());
                break;
            case 9:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDarkVioletBloom(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDarkVioletBloom(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDarkVioletBloom(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDarkVioletBloom(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDarkVioletBloom(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDarkVioletBloom(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDarkVioletBloom(mActivity.get());
                break;
            case 10:
                weekdayColors[0] = Settings.Themecolor.getSundayColorLightRed(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorLightRed(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorLightRed(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorLightRed(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorLightRed(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorLightRed(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorLightRed(mActivity.get());
                break;
            case 11:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDarkRed(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDarkRed(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDarkRed(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDarkRed(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDarkRed(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDarkRed(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDarkRed(mActivity.get());
                break;
            case 12:
                weekdayColors[0] = Settings.Themecolor.getSundayColorMotherNature(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorMotherNature(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorMotherNature(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorMotherNature(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorMotherNature(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorMotherNature(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorMotherNature(mActivity.get());
                break;
            case 13:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDarkMotherNature(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDarkMotherNature(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDarkMotherNature(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDarkMotherNature(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDarkMotherNature(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDarkMotherNature(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDarkMotherNature(mActivity.get());
                break;
            case 14:
                weekdayColors[0] = Settings.Themecolor.getSundayColorWarmSunset(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorWarmSunset(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorWarmSunset(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorWarmSunset(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorWarmSunset(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorWarmSunset(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorWarmSunset(mActivity.get());
                break;
            case 15:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDarkWarmSunset(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDarkWarmSunset(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDarkWarmSunset(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDarkWarmSunset(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDarkWarmSunset(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDarkWarmSunset(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDarkWarmSunset(mActivity.get());
                break;
            case 16:
                weekdayColors[0] = Settings.Themecolor.getSundayColorGrey(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorGrey(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorGrey(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorGrey(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorGrey(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorGrey(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorGrey(mActivity.get());
                break;
            case 17:
                weekdayColors[0] = Settings.Themecolor.getSundayColorDarkGrey(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorDarkGrey(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorDarkGrey(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorDarkGrey(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorDarkGrey(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorDarkGrey(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorDarkGrey(mActivity.get());
                break;
            case 18:
                weekdayColors[0] = Settings.Themecolor.getSundayColorStrawberryCake(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorStrawberryCake(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorStrawberryCake(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorStrawberryCake(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorStrawberryCake(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorStrawberryCake(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorStrawberryCake(mActivity.get());
                break;
            case 19:
                weekdayColors[0] = Settings.Themecolor.getSundayColorPinkLady(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorPinkLady(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorPinkLady(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorPinkLady(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorPinkLady(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorPinkLady(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorPinkLady(mActivity.get());
                break;
            case 20:
                weekdayColors[0] = Settings.Themecolor.getSundayColorBlueSky(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorBlueSky(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorBlueSky(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorBlueSky(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorBlueSky(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorBlueSky(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorBlueSky(mActivity.get());
                break;
            case 21:
                weekdayColors[0] = Settings.Themecolor.getSundayColorCaramelCoffee(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorCaramelCoffee(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorCaramelCoffee(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorCaramelCoffee(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorCaramelCoffee(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorCaramelCoffee(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorCaramelCoffee(mActivity.get());
                break;
            case 22:
                weekdayColors[0] = Settings.Themecolor.getSundayColorAmoled(mActivity.get());
                weekdayColors[1] = Settings.Themecolor.getMondayColorAmoled(mActivity.get());
                weekdayColors[2] = Settings.Themecolor.getTuesdayColorAmoled(mActivity.get());
                weekdayColors[3] = Settings.Themecolor.getWednesdayColorAmoled(mActivity.get());
                weekdayColors[4] = Settings.Themecolor.getThursdayColorAmoled(mActivity.get());
                weekdayColors[5] = Settings.Themecolor.getFridayColorAmoled(mActivity.get());
                weekdayColors[6] = Settings.Themecolor.getSaturdayColorAmoled(mActivity.get());
                break;
        }
        // Every case fills all seven indexes, so no entry keeps Java's default of 0, which as a
        // color int is fully transparent black.
        return weekdayColors;
    }

    // create a bitmap out of a view
    public Bitmap getBitmapFromView(View view) {
        // This method always returns a bitmap. A null view, or a failure while measuring or
        // allocating, gives a 10 x 10 placeholder, so a slot never receives null from here. An
        // OutOfMemoryError is not caught and reaches the caller.
        Bitmap bitmap = null;
        // In doInBackground, a null view means setupViewPreview threw IllegalStateException for
        // that index.
        if (view != null) {
            // The outer try covers measure, allocation, canvas creation and layout. Anything
            // thrown there discards any bitmap already allocated and falls through to the
            // placeholder.
            try {
                // Both dimensions use the exact spec from the constructor, so the view is sized to
                // the preview regardless of its own layout params.
                view.measure(mMeasureSpec, mMeasureSpec);
                // RGB_565 stores 2 bytes per pixel and no alpha, so a 600 x 600 preview takes
                // 720,000 bytes. A new bitmap of this config starts black, so areas the view
                // leaves uncovered or translucent come out against black rather than transparent.
                bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view
                        .getMeasuredHeight(), Bitmap.Config.RGB_565);
                // The canvas draws straight into the bitmap's pixels, so whatever view.draw paints
                // is what the slot ends up storing.
                Canvas canvas = new Canvas(bitmap);
                // Layout must follow measure so that children get their positions before drawing.
                // Without it, draw would use stale or zero bounds.
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                // A failure while drawing is only logged. The bitmap is then returned at full size
                // but partly drawn, not replaced by the placeholder.
                try {
                    // Renders the whole view tree, including the weekday header that setup moved
                    // to the front, at the positions set by layout.
                    view.draw(canvas);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            } catch (Exception e) {
                // An exception after createBitmap succeeded, for example in layout, also ends up
                // here. The full-size bitmap is then replaced by the placeholder and never
                // returned.
                LogUtil.logException(e);
                // createBitmap throws for a zero size, as with a width of 0 passed to the
                // constructor. The 10 x 10 bitmap keeps the slot filled in that case.
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
            }
        } else {
            // Placeholder for a null view. At 2 bytes per pixel, 10 x 10 is only 200 bytes, so the
            // slot stays filled at little memory cost.
            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
        }
        // The bitmap is not cached or recycled here. The caller's array slot becomes its only
        // holder, and a later write to that slot drops the reference.
        return bitmap;
    }
}
