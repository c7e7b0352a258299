/*
 * Shows the device's calendar colors twice, once in a bright and once in a dark style, and lets
 * the user pick one by tapping either panel. onCreate captures the host activity, which
 * onCreateView then uses to query the calendar provider, read the stored theme flag and decide
 * whether to hide the onboarding texts. onClick keeps the two radio buttons mutually exclusive and
 * saves the choice at once. The stored flag is true for the dark style.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.settings.SettingsActivity;
import com.welmerel.bizcal.view.CalendarColorsView;

public class OnboardingCalendarColorsFragment extends BaseContentFragment implements View.OnClickListener {

    private Activity mActivity;
    private RadioButton mBrightColorsRb;
    private RadioButton mDarkColorsRb;
    private LinearLayout mBrightColors;
    private LinearLayout mDarkColors;

    @Override
    public boolean showUpIndicator() {
        return false;
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    @Override
    public void updateShownTime(boolean reset) {
    }

    @Override
    public int showFavoriteBar() {
        return 0;
    }

    @Override
    public int getFragmentPosition() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getCalendarColors, the settings lookup and onClick all read mActivity, so it is captured
        // before any view is built.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_calendar_colors, container, false);

        // The colors are read once and shared by both previews, so the two panels always show the
        // same calendars.
        int[] calendarColors = getCalendarColors();

        mBrightColors = (LinearLayout) root.findViewById(R.id.layout_bright_colors);
        mDarkColors = (LinearLayout) root.findViewById(R.id.layout_dark_colors);

        CalendarColorsView brightCalendarColors = (CalendarColorsView) mBrightColors.findViewById((R.id.calendar_colors));
        brightCalendarColors.setCalendarColorStyle(true);
        brightCalendarColors.initCalendarColors(calendarColors);
        brightCalendarColors.initView();
        CalendarColorsView darkCalendarColors = (CalendarColorsView) mDarkColors.findViewById((R.id.calendar_colors));
        darkCalendarColors.setCalendarColorStyle(false);
        darkCalendarColors.initCalendarColors(calendarColors);
        darkCalendarColors.initView();

        TextView brightHeadline = (TextView) mBrightColors.findViewById(R.id.text_view_headline);
        TextView brightDescription = (TextView) mBrightColors.findViewById(R.id.text_view_description);
        TextView darkHeadline = (TextView) mDarkColors.findViewById(R.id.text_view_headline);
        TextView darkDescription = (TextView) mDarkColors.findViewById(R.id.text_view_description);
        View divider = root.findViewById(R.id.divider);
        TextView title = (TextView) root.findViewById(R.id.onboarding_headline);
        View dividerBackground = root.findViewById(R.id.divider_background);
        TextView description = (TextView) root.findViewById(R.id.onboarding_description);
        // When hosted by the settings screen, the onboarding headline, description and both
        // dividers are hidden so only the two choices remain.
        if (mActivity instanceof SettingsActivity) {
            divider.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            dividerBackground.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        }

        mBrightColorsRb = (RadioButton) mBrightColors.findViewById(R.id.color_radio_button);
        mDarkColorsRb = (RadioButton) mDarkColors.findViewById(R.id.color_radio_button);

        brightHeadline.setText(getString(R.string.calendar_colors_bright_theme_headline));
        brightDescription.setText(getString(R.string.calendar_colors_bright_theme_description));
        darkHeadline.setText(getString(R.string.calendar_colors_dark_theme_headline));
        darkDescription.setText(getString(R.string.calendar_colors_dark_theme_description));


        // A true flag means dark, matching the value onClick saves, and exactly one radio button
        // is checked either way.
        if (SettingsHelper.UiCalendarColors.getCalendarColorTheme(mActivity)) {
            mDarkColorsRb.setChecked(true);
            mBrightColorsRb.setChecked(false);
        } else {
            mDarkColorsRb.setChecked(false);
            mBrightColorsRb.setChecked(true);
        }

        // The whole panel is the click target rather than just its radio button; onClick tells the
        // two panels apart by view id.
        mBrightColors.setOnClickListener(this);
        mDarkColors.setOnClickListener(this);

        return root;
    }

    /**
     * Returns one color per calendar row, in cursor order. A null or empty cursor yields a single
     * holo orange light color, so the previews always get at least one entry. The cursor is closed
     * on both paths.
     */
    private int[] getCalendarColors() {
        Cursor calendarColorsCursor = getCalendarCursor(null, null);
        int[] calendarColors;
        if (calendarColorsCursor != null && calendarColorsCursor.getCount() != 0) {
            int index = 0;
            // Moving to -1 makes the first moveToNext land on row 0, so no row is skipped.
            calendarColorsCursor.moveToPosition(-1);
            calendarColors = new int[calendarColorsCursor.getCount()];

            int colorIndex = calendarColorsCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
            while (calendarColorsCursor.moveToNext()) {
                // colors stored without alpha are made fully opaque
                if (Color.alpha(calendarColorsCursor.getInt(colorIndex)) == 0) {
                    // For example, a stored 0x00FF8800 has alpha 0 and becomes 0xFFFF8800, while
                    // 0x80FF8800 is kept unchanged.
                    calendarColors[index] = Color.argb(255,
                            Color.red(calendarColorsCursor.getInt(colorIndex)),
                            Color.green(calendarColorsCursor.getInt(colorIndex)),
                            Color.blue(calendarColorsCursor.getInt(colorIndex)));
                } else {
                    calendarColors[index] = calendarColorsCursor.getInt(colorIndex);
                }
                index++;
            }
            calendarColorsCursor.close();
        } else {
            if (calendarColorsCursor != null) {
                calendarColorsCursor.close();
            }
            calendarColors = new int[]{mActivity.getResources().getColor(android.R.color.holo_orange_light)};
        }
        return calendarColors;
    }

    /**
     * Called here only with null selection and sort order, so it returns every calendar row with
     * all columns in the provider's default order. The lint suppression means no permission check
     * is made before the query.
     */
    @SuppressLint("MissingPermission")
    private Cursor getCalendarCursor(String selection, String sortOrder) {
        final ContentResolver resolver = mActivity.getContentResolver();
        return resolver.query(CalendarContract.Calendars.CONTENT_URI, null, selection, null, sortOrder);
    }

    @Override
    public void onClick(View view) {
        // Tapping the already chosen panel leaves the buttons as they were, but the value is still
        // saved below.
        if(view.getId() == mBrightColors.getId()) {
            mBrightColorsRb.setChecked(true);
            mDarkColorsRb.setChecked(false);
        } else if(view.getId() == mDarkColors.getId()) {
            mBrightColorsRb.setChecked(false);
            mDarkColorsRb.setChecked(true);
        }

        // The saved flag comes from the radio state rather than from the tapped view, so any click
        // that matches neither panel re-saves the current choice.
        SettingsHelper.UiCalendarColors.setCalendarColorTheme(mActivity, mDarkColorsRb.isChecked());
    }
}
