package com.welmerel.bizcal.misc;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.welmerel.bizcal.watch.model.misc.WatchRuntimeTypeAdapterFactory;

/**
 * Gson support for a base type with several subtypes (items, collections, reminders, alerts): the
 * JSON of an object carries its subtype, so it reads back as that subtype. The phone app's name
 * for the shared {@link WatchRuntimeTypeAdapterFactory} (same JSON), which does the work.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private final WatchRuntimeTypeAdapterFactory<T> mDelegate;
    private final Class<T> mBaseType;

    private RuntimeTypeAdapterFactory(WatchRuntimeTypeAdapterFactory<T> delegate, Class<T> baseType) {
        mDelegate = delegate;
        mBaseType = baseType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType) {
        return new RuntimeTypeAdapterFactory<>(WatchRuntimeTypeAdapterFactory.of(baseType), baseType);
    }

    /** Registers a subtype under its simple class name. */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type) {
        mDelegate.registerSubtype(type);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only the base type: Gson does not hold the delegate, so the delegate's own subtypes, looked up
        // past it, would come back here and recurse; a subtype gets Gson's plain adapter.
        if (type.getRawType() != mBaseType) {
            return null;
        }
        @SuppressWarnings("unchecked")
        TypeAdapter<R> adapter = mDelegate.create(gson, type);
        return adapter;
    }
}
