/*
 * Adapts the agenda list for printing by taking the row and header views AgendaAdapter builds and
 * restyling them. It gives them a white background and fixed print colours, hides the interactive
 * controls, and turns off row clicks and time-box taps. Print-only options (text scale,
 * description line count, colour-box size) come in through setters. Each setter recomputes the
 * sizes that depend on it and calls notifyDataSetChanged, so every visible row and header is
 * rebuilt with the new values.
 */
package com.welmerel.bizcal.ui.content;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.view.ColoredBox;
import com.welmerel.bizcal.view.DateDayText;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PrintAgendaAdapter extends AgendaAdapter {

    private int mDividerColor;
    private float mPrintTextSizeFactor = 1f;

    public PrintAgendaAdapter(BaseActivity activity, StickyListHeadersListView stickyHeaderListView, boolean fullYear) {
        // Passes null for the collaborators print does not use. init runs after the superclass
        // constructor, so its assignments win over any values that constructor set.
        super(activity, null, stickyHeaderListView, fullYear, false, null, null);

        init(activity);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void init(BaseActivity activity) {
        // Printed output shows no empty days, no fading of past events, no reminder times and no
        // contact badges. The divider colour is resolved once here and reused for every header.
        mShowEmptyDays = false;
        mFadePastEvents = false;
        mShowReminderTime = false;
        mUseContactBadges = false;
        mDividerColor = ContextCompat.getColor(activity, R.color.print_month_week_grid_dividers);
    }

    @Override
    protected void timeBoxClicked(BaseItem item, ColoredBox timeBox) {}

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes all rows non-clickable and non-selectable.
        return false;
    }



    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = super.getHeaderView(position, convertView, parent);
        view.setBackgroundColor(Color.WHITE);

        DateDayText dateText = view.findViewById(R.id.agenda_header_text);
        dateText.setUseForPrinting(true);
        dateText.setTrailingIcon(null);

        int swdp = mActivity.getResources().getConfiguration().smallestScreenWidthDp;
        // The header grows on wide screens: 720 dp or more uses 1.1, and 920 dp or more uses 1.2.
        // For example, at 800 dp with mHeaderMinSize 40, the minimum height is round(40 × 1.1) =
        // 44 px.
        if (swdp >= 720) {
            float multiplier = 1.1F;
            if (swdp >= 920) {
                multiplier = 1.2F;
            }
            dateText.setMinimumHeight(Math.round((float)mHeaderMinSize * multiplier));
        }

        view.findViewById(R.id.agenda_header_create).setVisibility(View.GONE);
        // The create button is removed with GONE, but the moon uses INVISIBLE so it still takes up
        // its space and the header text keeps its position.
        view.findViewById(R.id.agenda_header_moon).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.agenda_header_divider).setBackgroundColor(mDividerColor);
        View layout = view.findViewById(R.id.agenda_header_layout_padding);
        layout.setPaddingRelative(0, Math.round(mActivity.getResources().getDimension(R.dimen.agenda_item_padding_vertical)), 0, 0);

        return view;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(Color.WHITE);
        // Relies on super.getView having set a ViewHolder as the view's tag.
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.iconViewMap.setVisibility(View.GONE);
        holder.iconViewPostpone.setVisibility(View.GONE);

        // Sizes are always computed from the base sizes times the current factor, so calling the
        // setter again does not compound. For example, 16 px × 0.8 gives 12.8 px.
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNameText * mPrintTextSizeFactor);
        holder.nameText.setTextColor(ContextCompat.getColor(mActivity, R.color.agenda_item_text_primary));

        holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeInfoText * mPrintTextSizeFactor);
        holder.infoText.setTextColor(ContextCompat.getColor(mActivity, R.color.print_day_number_present));

        holder.checkBox.setPlainColor(ContextCompat.getColor(mActivity, R.color.icon_color));
        holder.spaceForPrinting.setVisibility(View.VISIBLE);

        return view;
    }

    public void setPrintTextSizeFactor(float printTextSizeFactor) {
        mPrintTextSizeFactor = printTextSizeFactor;

        // Emoticon size = dimension × agenda title font percent / 100 × print factor. For example,
        // 20 px at 120 % and factor 0.8 gives 20 × 1.2 × 0.8 = 19.2 px.
        mEmoticonBeforeTitleSize = mActivity.getResources().getDimension(R.dimen.agenda_emoticon_size)
                * Settings.UiFontsize.getFontAgendaTitle(mActivity) / 100f
                * mPrintTextSizeFactor;

        notifyDataSetChanged();
    }

    public void setAgendaShowDescription(int agendaShowDescription) {
        mDescriptionMaxLines = agendaShowDescription;

        notifyDataSetChanged();
    }

    public void setColorBoxSize(int size) {
        mColorBoxSize = size;

        // Header padding and badge pixel size both depend on the box size, so they are recomputed
        // before the list redraws.
        mHeaderPadding = ColoredBox.getHeaderPadding(mActivity, mColorBoxLayout, mColorBoxSize);
        mBadgeSizeInPixels = ColoredBox.getBoxSizeInPixels(mActivity, mColorBoxSize);

        notifyDataSetChanged();
    }
}
