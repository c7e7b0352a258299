/*
 * Holds one string chosen from two parallel arrays: the labels to show and the values to store.
 * The XML constructors read both arrays. A click opens a single-choice dialog with the current
 * value preselected. The picked value goes to the change listener, and only if the listener
 * accepts it does setValue persist it and notify. The initial value is either the persisted string
 * or the XML default.
 */
package com.welmerel.bizcal.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A choice among string values (e.g. task list ids), stored as string; entries can carry a
 * colour.
 */
public class ListPreference extends BasePreference {

    private String[] mEntries;
    private String[] mEntryValues;
    private int[] mColors;
    private String mValue;

    public ListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads no attributes, so entries and values stay null until their setters run, and a click
     * does nothing until then.
     */
    public ListPreference(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        mEntries = readEntries(context, attrs);
        // A zero resource id means no values array was given, and mEntryValues keeps its old
        // value.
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

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        // TextUtils.equals treats two nulls as equal. The value is persisted on every call, but
        // listeners are notified only on a real change.
        boolean changed = !TextUtils.equals(mValue, value);
        mValue = value;
        persistString(value);
        if (changed) {
            notifyChanged();
        }
    }

    /**
     * Returns the first index whose value matches, for example 1 for "b" in {"a","b"}. Returns -1
     * when there are no values, the value is null, or nothing matches.
     */
    private int indexOf(String value) {
        if (mEntryValues != null && value != null) {
            for (int i = 0; i < mEntryValues.length; i++) {
                if (value.equals(mEntryValues[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onClickPass() {
        if (mEntries == null || mEntryValues == null) {
            return;
        }
        showSingleChoiceDialog(dialogItems(mEntries, mColors), indexOf(mValue), index -> {
            // The label array may be longer than the value array, so a picked row past the last
            // value is ignored.
            if (index < mEntryValues.length) {
                String newValue = mEntryValues[index];
                // The listener can veto the choice, and then nothing is stored.
                if (callChangeListener(newValue)) {
                    setValue(newValue);
                }
            }
        });
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // When restoring, the current mValue is the fallback if nothing is persisted, and setValue
        // persists the result again.
        setValue(restore ? getPersistedString(mValue) : (String) defaultValue);
    }
}
