/*
 * Shared storage of the JSON stand-in servers (GoogleApiServer, GraphServer): collections of JSON objects
 * by path, each change numbered so that delta / sync-token listings can answer "what changed since N",
 * deleted items kept as tombstones for those listings.
 */
package servers;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JsonStore {

    /** A stored item and the change number it was last written at. */
    public static final class Entry {
        public final JSONObject json;
        public final long version;
        public final boolean deleted;

        Entry(JSONObject json, long version, boolean deleted) {
            this.json = json;
            this.version = version;
            this.deleted = deleted;
        }
    }

    private final Map<String, Map<String, Entry>> collections = new LinkedHashMap<>();
    private long version;

    public synchronized long version() {
        return version;
    }

    public synchronized boolean hasCollection(String path) {
        return collections.containsKey(path);
    }

    public synchronized void ensureCollection(String path) {
        collections.computeIfAbsent(path, k -> new LinkedHashMap<>());
    }

    public synchronized void removeCollection(String path) {
        collections.remove(path);
        // the items below it go too
        collections.keySet().removeIf(k -> k.startsWith(path + "/"));
    }

    /** Stores a new item in [path] (its "id" is kept when given, else a new one is made); returns it. */
    public synchronized JSONObject insert(String path, JSONObject item) {
        ensureCollection(path);
        try {
            if (!item.has("id") || item.isNull("id")) item.put("id", UUID.randomUUID().toString().replace("-", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        collections.get(path).put(item.optString("id"), new Entry(item, ++version, false));
        return item;
    }

    /** The live item, or null. */
    public synchronized JSONObject get(String path, String id) {
        Map<String, Entry> c = collections.get(path);
        Entry e = c == null ? null : c.get(id);
        return e == null || e.deleted ? null : e.json;
    }

    /** Merges [patch] into the item (a JSON null removes the key); null when there is none. */
    public synchronized JSONObject patch(String path, String id, JSONObject patch) {
        JSONObject item = get(path, id);
        if (item == null) return null;
        try {
            for (java.util.Iterator<String> it = patch.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.equals("id")) continue;
                if (patch.isNull(key)) item.remove(key);
                else item.put(key, patch.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        collections.get(path).put(id, new Entry(item, ++version, false));
        return item;
    }

    /** Replaces the item (keeping its id); null when there is none. */
    public synchronized JSONObject replace(String path, String id, JSONObject item) {
        if (get(path, id) == null) return null;
        try {
            item.put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        collections.get(path).put(id, new Entry(item, ++version, false));
        return item;
    }

    /** Marks the item deleted (kept as a tombstone); false when there was none. */
    public synchronized boolean delete(String path, String id) {
        JSONObject item = get(path, id);
        if (item == null) return false;
        collections.get(path).put(id, new Entry(item, ++version, true));
        return true;
    }

    /** Every entry of [path] in insertion order, deleted ones included (check Entry.deleted). */
    public synchronized List<Entry> entries(String path) {
        Map<String, Entry> c = collections.get(path);
        return c == null ? new ArrayList<>() : new ArrayList<>(c.values());
    }

    /** The live items of [path]. */
    public synchronized List<JSONObject> items(String path) {
        List<JSONObject> result = new ArrayList<>();
        for (Entry e : entries(path)) if (!e.deleted) result.add(e.json);
        return result;
    }

    /** The collection paths whose last segment is [name] (e.g. every ".../events"). */
    public synchronized List<String> collectionsNamed(String name) {
        List<String> result = new ArrayList<>();
        for (String k : collections.keySet()) if (k.endsWith("/" + name)) result.add(k);
        return result;
    }

    /** The collection of [collectionsNamed(name)] that holds a live item [id], or null. */
    public synchronized String findCollection(String name, String id) {
        for (String k : collectionsNamed(name)) if (get(k, id) != null) return k;
        return null;
    }
}
