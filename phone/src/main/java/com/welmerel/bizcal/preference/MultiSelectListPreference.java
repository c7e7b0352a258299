/*
 * Holds a set of values picked from labels and a parallel value array, persisted as a string set.
 * A click opens a multi-choice dialog whose boxes start from the current set. OK collects the
 * checked values, offers them to the change listener, then replaces the set, persists it and
 * notifies. Cancel discards the edits. The initial set comes from the persisted set or the XML
 * text-array default.
 */
package com.welmerel.bizcal.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Several of the entries chosen at once, stored as string set of their values; entries can carry
 * a colour. The change listener gets the new set.
 */
public class MultiSelectListPreference extends BasePreference {

    private String[] mEntries;
    private String[] mEntryValues;
    private int[] mColors;
    /**
     * Final and changed only in place. getValues hands out copies, so callers cannot alter it
     * directly.
     */
    private final Set<String> mValues = new HashSet<>();

    public MultiSelectListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiSelectListPreference(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        mEntries = readEntries(context, attrs);
        int valuesRes = readEntryValuesResource(context, attrs);
        if (valuesRes != 0) {
            mEntryValues = context.getResources().getStringArray(valuesRes);
        }
    }

    public String[] getEntries() {
        return mEntries;
    }

    public void setEntries(String[] entries) {
        mEntries = entries;
    }

    public String[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntryValues(String[] entryValues) {
        mEntryValues = entryValues;
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    /** The chosen values (a copy). */
    public Set<String> getValues() {
        return new HashSet<>(mValues);
    }

    /**
     * Clears and refills the set, treating null as empty. A fresh copy is persisted, and listeners
     * are notified even when the contents did not change.
     */
    public void setValues(Set<String> values) {
        mValues.clear();
        if (values != null) {
            mValues.addAll(values);
        }
        persistStringSet(new HashSet<>(mValues));
        notifyChanged();
    }

    public void setValues(String[] values) {
        // Duplicate strings in the array collapse into one set element.
        setValues(values != null ? new HashSet<>(Arrays.asList(values)) : Collections.<String>emptySet());
    }

    /** Opens the choice as a click on the preference would. */
    public void executeOnClick() {
        onClickPass();
    }

    @Override
    protected void onClickPass() {
        if (mEntries == null || mEntryValues == null) {
            return;
        }
        // One box per value, ticked when that value is already chosen. The dialog listener writes
        // the user's toggles back into this array.
        final boolean[] checked = new boolean[mEntryValues.length];
        for (int i = 0; i < mEntryValues.length; i++) {
            checked[i] = mValues.contains(mEntryValues[i]);
        }
        // Labels are cut to the shorter array, so each shown row has a value. For example, 5
        // labels and 3 values show 3 rows. This keeps the OK loop below within mEntryValues.
        CharSequence[] items = dialogItems(Arrays.copyOf(mEntries, Math.min(mEntries.length, mEntryValues.length)), mColors);
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Built only on OK from the edited boxes. Cancel leaves mValues and storage
                    // untouched.
                    Set<String> newValues = new HashSet<>();
                    for (int i = 0; i < items.length; i++) {
                        if (checked[i]) {
                            newValues.add(mEntryValues[i]);
                        }
                    }
                    // A veto keeps the old set.
                    if (callChangeListener(newValues)) {
                        setValues(newValues);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the default as a text array. A missing array gives an empty set.
        CharSequence[] defaults = a.getTextArray(index);
        Set<String> result = new HashSet<>();
        if (defaults != null) {
            for (CharSequence value : defaults) {
                result.add(value.toString());
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // When restoring, the current set is the fallback. With a default that is not a Set,
        // nothing is set or persisted.
        if (restore) {
            setValues(getPersistedStringSet(new HashSet<>(mValues)));
        } else if (defaultValue instanceof Set) {
            setValues((Set<String>) defaultValue);
        }
    }
}
