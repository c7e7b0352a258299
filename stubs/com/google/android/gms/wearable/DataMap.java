/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Key/value payload of a data item. Getters of a missing key (or a key of another type) answer
 * the default, as the real DataMap does.
 */
public class DataMap {

    private final HashMap<String, Object> mValues = new HashMap<>();

    public DataMap() {
    }

    DataMap(DataMap other) {
        mValues.putAll(other.mValues);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public Set<String> keySet() {
        return mValues.keySet();
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Asset getAsset(String key) {
        Object value = mValues.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    @Override
    public String toString() {
        Map<String, Object> copy = new HashMap<>(mValues);
        return copy.toString();
    }
}
