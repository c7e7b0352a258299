package com.welmerel.bizcal.watch.model.misc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapts values whose runtime type may differ from their declaration type. This
 * is necessary when a field's type is not the same type that GSON should create
 * when deserializing that field. For example, consider these types:
 * <pre>   {@code
 *   abstract class Shape {
 *     int x;
 *     int y;
 *   }
 *   class Circle extends Shape {
 *     int radius;
 *   }
 *   class Rectangle extends Shape {
 *     int width;
 *     int height;
 *   }
 *   class Diamond extends Shape {
 *     int width;
 *     int height;
 *   }
 *   class Drawing {
 *     Shape bottomShape;
 *     Shape topShape;
 *   }
 * }</pre>
 * <p>Without additional type information, the serialized JSON is ambiguous. Is
 * the bottom shape in this drawing a rectangle or a diamond? <pre>   {@code
 *   {
 *     "bottomShape": {
 *       "width": 10,
 *       "height": 5,
 *       "x": 0,
 *       "y": 0
 *     },
 *     "topShape": {
 *       "radius": 2,
 *       "x": 4,
 *       "y": 1
 *     }
 *   }}</pre>
 * This class addresses this problem by adding type information to the
 * serialized JSON and honoring that type information when the JSON is
 * deserialized: <pre>   {@code
 *   {
 *     "bottomShape": {
 *       "type": "Diamond",
 *       "width": 10,
 *       "height": 5,
 *       "x": 0,
 *       "y": 0
 *     },
 *     "topShape": {
 *       "type": "Circle",
 *       "radius": 2,
 *       "x": 4,
 *       "y": 1
 *     }
 *   }}</pre>
 * Both the type field name ({@code "type"}) and the type labels ({@code
 * "Rectangle"}) are configurable.
 *
 * <h3>Registering Types</h3>
 * Create a {@code WatchRuntimeTypeAdapterFactory} by passing the base type and type field
 * name to the {@link #of} factory method. If you don't supply an explicit type
 * field name, {@code "class-type"} will be used. <pre>   {@code
 *   WatchRuntimeTypeAdapterFactory<Shape> shapeAdapterFactory
 *       = WatchRuntimeTypeAdapterFactory.of(Shape.class, "type");
 * }</pre>
 * Next register all of your subtypes. Every subtype must be explicitly
 * registered. This protects your application from injection attacks. If you
 * don't supply an explicit type label, the type's simple name will be used.
 * <pre>   {@code
 *   shapeAdapterFactory.registerSubtype(Rectangle.class, "Rectangle");
 *   shapeAdapterFactory.registerSubtype(Circle.class, "Circle");
 *   shapeAdapterFactory.registerSubtype(Diamond.class, "Diamond");
 * }</pre>
 * Finally, register the type adapter factory in your application's GSON builder:
 * <pre>   {@code
 *   Gson gson = new GsonBuilder()
 *       .registerTypeAdapterFactory(shapeAdapterFactory)
 *       .create();
 * }</pre>
 * Like {@code GSON}, this {@code TypeAdapter} instance may be used for both
 * serialization and deserialization.
 *
 * <h3>Serialization and deserialization</h3>
 * In order to serialize and deserialize a polymorphic object,
 * you must specify the base type explicitly.
 * <pre>   {@code
 *   Diamond diamond = new Diamond();
 *   String json = gson.toJson(diamond, Shape.class);
 * }</pre>
 * And then:
 * <pre>   {@code
 *   Shape shape = gson.fromJson(json, Shape.class);
 * }</pre>
 */
public final class WatchRuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    /**
     * Read by the inner adapter for error text and by create to pick the types it handles.
     */
    private final Class<?> baseType;
    private final String typeFieldName;
    /**
     * Kept as exact inverses of each other by registerSubtype. Linked maps keep registration
     * order.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private WatchRuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
        // Fails at construction rather than at first serialization.
        if (typeFieldName == null || baseType == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    /**
     * Creates a new runtime type adapter using for {@code baseType} using {@code
     * typeFieldName} as the type field name. Type field names are case sensitive.
     */
    public static <T> WatchRuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new WatchRuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    /**
     * Creates a new runtime type adapter for {@code baseType} using {@code "class-type"} as
     * the type field name.
     */
    public static <T> WatchRuntimeTypeAdapterFactory<T> of(Class<T> baseType) {
        return new WatchRuntimeTypeAdapterFactory<>(baseType, "class-type");
    }

    /**
     * Registers {@code type} identified by {@code label}. Labels are case
     * sensitive.
     *
     * @throws IllegalArgumentException if either {@code type} or {@code label}
     * have already been registered on this type adapter.
     */
    public WatchRuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        if (type == null || label == null) {
            throw new NullPointerException();
        }
        // Both directions are checked before either map is written, so a rejected call leaves the
        // maps one-to-one and unchanged.
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    /**
     * Registers {@code type} identified by its {@link Class#getSimpleName simple
     * name}. Labels are case sensitive.
     *
     * @throws IllegalArgumentException if either {@code type} or its simple name
     * have already been registered on this type adapter.
     */
    public WatchRuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type) {
        return registerSubtype(type, type.getSimpleName());
    }

    @Override
    public <R> TypeAdapter create(Gson gson, TypeToken<R> type) {
        // Handles the base type and its direct subclasses only. Deeper subclasses and interfaces
        // get null, so Gson falls through to other factories.
        if (type.getRawType() != baseType
                && type.getRawType().getSuperclass() != baseType) {
            return null;
        }

        // Delegates are taken from the registrations present now; subtypes registered after Gson
        // has called create are missing from this adapter.
        final Map<String, TypeAdapter> labelToDelegate
                = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter> subtypeToDelegate
                = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so a direct subclass here gets its plain
            // reflective adapter instead of recursing into this one.
            TypeAdapter delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        return new RuntimeTypeAdapter<>(labelToDelegate, subtypeToDelegate);
    }

    /**
     * Non-static so it can read the factory's type field name, base type and live subtypeToLabel
     * map.
     */
    public class RuntimeTypeAdapter<R> extends TypeAdapter<R> {

        private final Map<String, TypeAdapter> labelToDelegate;
        private final Map<Class<?>, TypeAdapter> subtypeToDelegate;

        public RuntimeTypeAdapter(Map<String, TypeAdapter> labelToDelegate, Map<Class<?>, TypeAdapter> subtypeToDelegate) {
            this.labelToDelegate = labelToDelegate;
            this.subtypeToDelegate = subtypeToDelegate;
        }

        @Override
        public R read(JsonReader in) {
            // Parses the whole value into a tree first because the label may appear after the
            // subtype's own fields.
            JsonElement jsonElement = Streams.parse(in);
            if (jsonElement.isJsonNull()) {
                return null;
            }
            // Removing the label from the tree keeps the delegate from seeing a field its class
            // does not declare.
            JsonElement labelJsonElement = jsonElement.getAsJsonObject().remove(typeFieldName);
            if (labelJsonElement == null) {
                throw new JsonParseException("cannot deserialize " + baseType
                        + " because it does not define a field named " + typeFieldName);
            }
            // Throws unless the label is a JSON primitive.
            String label = labelJsonElement.getAsString();
            @SuppressWarnings("unchecked") // registration requires that subtype extends T
                    TypeAdapter<R> delegate = (TypeAdapter<R>)labelToDelegate.get(label);
            if (delegate == null) {
                throw new JsonParseException("cannot deserialize " + baseType + " subtype named "
                        + label + "; did you forget to register a subtype?");
            }
            return delegate.fromJsonTree(jsonElement);
        }

        @Override
        public void write(JsonWriter out, R value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // Looks up the exact runtime class; a subclass of a registered subtype is not matched
            // and is rejected below.
            Class<?> srcType = value.getClass();
            String label = subtypeToLabel.get(srcType);
            @SuppressWarnings("unchecked") // registration requires that subtype extends T
                    TypeAdapter<R> delegate = (TypeAdapter<R>)subtypeToDelegate.get(srcType);
            if (delegate == null) {
                throw new JsonParseException("cannot serialize " + srcType.getName()
                        + "; did you forget to register a subtype?");
            }

            JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();

            // A subtype field with the same name would collide with the label on write and be
            // stripped on read.
            if (jsonObject.has(typeFieldName)) {
                throw new JsonParseException("cannot serialize " + srcType.getName()
                        + " because it already defines a field named " + typeFieldName);
            }

            // Copying into a fresh object puts the label before the subtype's fields, because
            // JsonObject keeps insertion order.
            JsonObject clone = new JsonObject();
            if(label != null) {
                clone.add(typeFieldName, new JsonPrimitive(label));
            }

            for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                clone.add(e.getKey(), e.getValue());
            }
            Streams.write(clone, out);
        }
    }
}
