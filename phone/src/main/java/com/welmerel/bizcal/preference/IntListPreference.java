/*
 * Offers a fixed list of labels, each paired by index with an int value, and stores the chosen
 * int. The labels and int values come from the XML's android:entries and android:entryValues, or
 * from the setters. A click shows a single-choice dialog with the current value checked. The
 * picked index is mapped to its int, offered to the change listener, and stored by setValue.
 */
package com.welmerel.bizcal.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A choice among entries whose values are ints, stored as int. A click shows the entries; the
 * change listener decides whether the choice is taken.
 */
public class IntListPreference extends BasePreference {

    private String[] mEntries;
    private int[] mEntryValues;
    private int mValue;
    /**
     * Makes the first setValue call notify even when the value equals the starting 0.
     */
    private boolean mValueSet;

    public IntListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * With no attributes, entries and values stay null until the setters are called, and a click
     * does nothing.
     */
    public IntListPreference(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        mEntries = readEntries(context, attrs);
        int valuesRes = readEntryValuesResource(context, attrs);
        if (valuesRes != 0) {
            try {
                // entryValues is read as a typed array of ints first. On NotFoundException it is
                // read as a string array and each trimmed string is parsed. A non-numeric string
                // throws NumberFormatException out of the constructor.
                TypedArray values = context.getResources().obtainTypedArray(valuesRes);
                mEntryValues = new int[values.length()];
                for (int i = 0; i < mEntryValues.length; i++) {
                    mEntryValues[i] = values.getInt(i, 0);
                }
                values.recycle();
            } catch (Resources.NotFoundException notInts) {
                String[] strings = context.getResources().getStringArray(valuesRes);
                mEntryValues = new int[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    mEntryValues[i] = Integer.parseInt(strings[i].trim());
                }
            }
        }
    }

    public String[] getEntries() {
        return mEntries;
    }

    public void setEntries(String[] entries) {
        mEntries = entries;
    }

    public int[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntryValues(int[] entryValues) {
        mEntryValues = entryValues;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        // True on the first call even for an equal value, so the initial value is always
        // announced.
        boolean changed = mValue != value || !mValueSet;
        mValue = value;
        mValueSet = true;
        // The value is persisted on every call, changed or not. Only the notification is skipped
        // when nothing changed.
        persistInt(value);
        if (changed) {
            notifyChanged();
        }
    }

    /** The entry of the current value, or null. */
    public String getEntry() {
        int index = indexOf(mValue);
        // Labels and values pair by index. A value not in the list, or an index past the end of
        // the labels, gives null.
        return index >= 0 && mEntries != null && index < mEntries.length ? mEntries[index] : null;
    }

    private int indexOf(int value) {
        if (mEntryValues != null) {
            for (int i = 0; i < mEntryValues.length; i++) {
                if (mEntryValues[i] == value) {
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
        // indexOf returns -1 for a value not in the list, which leaves no item checked.
        showSingleChoiceDialog(dialogItems(mEntries, null), indexOf(mValue), index -> {
            // Guards against more labels than values. With 4 labels and 3 values, picking index 3
            // does nothing.
            if (index < mEntryValues.length) {
                int newValue = mEntryValues[index];
                // setValue does not consult the listener itself, so the veto happens here for
                // clicks.
                if (callChangeListener(newValue)) {
                    setValue(newValue);
                }
            }
        });
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // The restore path reads the persisted int, falling back to mValue. Going through setValue
        // means this first call always notifies and persists.
        setValue(restore ? getPersistedInt(mValue) : defaultValue instanceof Integer ? (Integer) defaultValue : mValue);
    }
}
