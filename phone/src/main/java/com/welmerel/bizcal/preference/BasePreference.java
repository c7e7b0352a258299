package com.welmerel.bizcal.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

/**
 * Base of the app's own preferences: a click goes to {@link #onClickPass()}, and choice lists can
 * be shown in a dialog (entries optionally marked with a colour dot).
 */
public class BasePreference extends Preference {

    public BasePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();
        onClickPass();
    }

    /** What a click on the preference does; subclasses open their dialog here. */
    protected void onClickPass() {
    }

    // ------------------------------------------------------------ helpers for list preferences

    /** The android:entries of the preference's XML, or null. */
    protected static String[] readEntries(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        try {
            CharSequence[] entries = a.getTextArray(0);
            return toStrings(entries);
        } finally {
            a.recycle();
        }
    }

    /** The resource id of android:entryValues, or 0. */
    protected static int readEntryValuesResource(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entryValues});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    protected static String[] toStrings(CharSequence[] values) {
        if (values == null) {
            return null;
        }
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = values[i] != null ? values[i].toString() : null;
        }
        return strings;
    }

    /** Entries for a dialog; with colours each gets a dot of its colour in front. */
    protected static CharSequence[] dialogItems(String[] entries, int[] colors) {
        if (entries == null) {
            return new CharSequence[0];
        }
        CharSequence[] items = new CharSequence[entries.length];
        for (int i = 0; i < entries.length; i++) {
            if (colors != null && i < colors.length) {
                SpannableString item = new SpannableString("\u25CF  " + entries[i]);
                item.setSpan(new ForegroundColorSpan(colors[i] | 0xFF000000), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                items[i] = item;
            } else {
                items[i] = entries[i];
            }
        }
        return items;
    }

    /** Shows the entries with one checked; the chosen index is handed on and the dialog closes. */
    protected void showSingleChoiceDialog(CharSequence[] items, int checked, final OnIndexChosen listener) {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(items, checked, (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    listener.onIndexChosen(which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    protected interface OnIndexChosen {
        void onIndexChosen(int index);
    }
}
