/*
 * Holds one long chosen from labels and a parallel long array, persisted as a long. XML supplies
 * only the labels, so setEntryValues must run before a click shows anything. The click,
 * change-listener and setValue path matches the string list's path.
 */
package com.welmerel.bizcal.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A choice among entries whose values are longs (e.g. calendar ids), stored as long; entries can
 * carry a colour.
 */
public class LongListPreference extends BasePreference {

    private String[] mEntries;
    private long[] mEntryValues;
    private int[] mColors;
    private long mValue;

    public LongListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the labels come from attributes. No resource is read for long values.
        mEntries = readEntries(context, attrs);
    }

    public LongListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEntries = readEntries(context, attrs);
    }

    public LongListPreference(Context context) {
        super(context);
    }

    public String[] getEntries() {
        return mEntries;
    }

    public void setEntries(String[] entries) {
        mEntries = entries;
    }

    public long[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntryValues(long[] entryValues) {
        mEntryValues = entryValues;
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    public long getValue() {
        return mValue;
    }

    public void setValue(long value) {
        // mValue starts at 0, so setting 0 first does not notify, although it is still persisted.
        boolean changed = mValue != value;
        mValue = value;
        persistLong(value);
        if (changed) {
            notifyChanged();
        }
    }

    /**
     * Returns -1 when no values are set or none equals the value.
     */
    private int indexOf(long value) {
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
        showSingleChoiceDialog(dialogItems(mEntries, mColors), indexOf(mValue), index -> {
            // Ignores rows beyond the value array when there are more labels than values.
            if (index < mEntryValues.length) {
                long newValue = mEntryValues[index];
                if (callChangeListener(newValue)) {
                    setValue(newValue);
                }
            }
        });
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String value = a.getString(index);
        try {
            // A default of " 42 " trims to 42. A null or unparsable default such as "abc" gives
            // 0L.
            return value != null ? Long.parseLong(value.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // A default that is not a Long leaves the current mValue in place and persists it.
        setValue(restore ? getPersistedLong(mValue) : defaultValue instanceof Long ? (Long) defaultValue : mValue);
    }
}
