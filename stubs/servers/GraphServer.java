/*
 * Stand-in for Microsoft Graph v1.0 (https://graph.microsoft.com/) for the calls the noos Microsoft sync and
 * graphapi make: Outlook calendars, events (calendarView delta, instances, attachments), master categories,
 * calendar permissions, To Do lists, tasks (delta), checklist items and task attachments. Items are kept in
 * memory (JsonStore) and served back. Requests need "Authorization: Bearer <token>" with the token given to
 * the constructor (the sign-in service is not part of this server). Point the sync at it with
 * ApiEndpoints.microsoftGraph = server.baseUrl() + "/" (or the system property noos.microsoft.url).
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths are read after "/v1.0"; "/me/..." is the signed-in user's mailbox ("/users/{email}/..."). A path whose
 * last segment names a collection (calendars, events, masterCategories, lists, tasks, checklistItems, attachments,
 * calendarPermissions) takes GET (a page of "value" with "@odata.nextLink") and POST; one more segment addresses an
 * item (GET, PATCH, DELETE). ".../calendarView/delta" and ".../tasks/delta" answer the changes since the delta
 * token, removed items as {"id", "@removed"} and "@odata.deltaLink" on the last page.
 */
public class GraphServer extends StubServer {

    private static final Set<String> COLLECTIONS = new HashSet<>(Arrays.asList(
            "calendars", "events", "masterCategories", "lists", "tasks", "checklistItems", "attachments",
            "calendarPermissions"));

    public final JsonStore store = new JsonStore();
    private final String email;
    private volatile String token;
    /** Largest page the server answers (Graph pages too); a test may lower it to exercise paging. */
    public volatile int pageSize = 100;
    public final List<String> requests = new ArrayList<>();

    public GraphServer(String email, String token) {
        this.email = email;
        this.token = token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** "/users/{email}" of the signed-in user, the prefix of the store's paths. */
    public String me() {
        return "/users/" + email.toLowerCase();
    }

    /** Adds a calendar of the user; returns its id. */
    public String addCalendar(String name, boolean isDefault) {
        JSONObject c = new JSONObject();
        try {
            c.put("name", name).put("color", "auto").put("hexColor", "#1f77b4").put("canEdit", true)
                    .put("isDefaultCalendar", isDefault).put("changeKey", "ck1")
                    .put("owner", new JSONObject().put("name", email).put("address", email));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String id;
        try {
            id = store.insert(me() + "/calendars", stamp(me() + "/calendars", c, true)).optString("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.ensureCollection(me() + "/calendars/" + id + "/events");
        return id;
    }

    /** Adds a To Do list of the user; returns its id. */
    public String addTaskList(String name, boolean isDefault) {
        JSONObject l = new JSONObject();
        try {
            l.put("displayName", name).put("isOwner", true).put("isShared", false)
                    .put("wellknownListName", isDefault ? "defaultList" : "none");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String id;
        try {
            id = store.insert(me() + "/todo/lists", stamp(me() + "/todo/lists", l, true)).optString("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.ensureCollection(me() + "/todo/lists/" + id + "/tasks");
        return id;
    }

    /** Adds an event to a calendar as Outlook would store it (server fields set); returns it. */
    public JSONObject addEvent(String calendarId, JSONObject event) {
        return add(me() + "/calendars/" + calendarId + "/events", event);
    }

    /** Adds a task to a To Do list as Graph would store it (server fields set); returns it. */
    public JSONObject addTask(String listId, JSONObject task) {
        return add(me() + "/todo/lists/" + listId + "/tasks", task);
    }

    private JSONObject add(String collection, JSONObject item) {
        synchronized (store) {
            try {
                return store.insert(collection, stamp(collection, item, true));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Unlike Graph, which validates the access token it is sent, this stub accepts only the exact
     * string given to the constructor or to setToken and answers 401 to anything else. Every
     * request is still appended to requests, including rejected ones.
     */
    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String raw = decode(ex.getRequestURI().getRawPath());
        synchronized (requests) {
            requests.add(method + " " + raw + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.equals("Bearer " + token)) {
            sendJson(ex, 401, "{\"error\":{\"code\":\"InvalidAuthenticationToken\",\"message\":\"Access token is empty or invalid.\"}}");
            return;
        }
        if (!raw.startsWith("/v1.0/")) {
            sendJson(ex, 404, error("NotFound", "unknown path"));
            return;
        }
        String path = raw.substring("/v1.0".length());
        if (path.equals("/me") || path.startsWith("/me/")) path = me() + path.substring(3);
        else if (path.startsWith("/users/")) {
            // users/{principal} is kept lower case, as Graph matches it
            String[] s = path.split("/", 4);
            path = "/users/" + s[2].toLowerCase() + (s.length > 3 ? "/" + s[3] : "");
        }
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Map<String, String> q = query(ex);
        byte[] bodyBytes = readBody(ex);
        try {
            JSONObject body = bodyBytes.length == 0 ? new JSONObject() : new JSONObject(new String(bodyBytes, StandardCharsets.UTF_8));
            synchronized (store) {
                route(ex, method, raw, path, q, body, ex.getRequestHeaders().getFirst("Prefer"));
            }
        } catch (JSONException e) {
            sendJson(ex, 400, error("BadRequest", "invalid JSON: " + e.getMessage()));
        }
    }

    private void route(HttpExchange ex, String method, String raw, String path, Map<String, String> q, JSONObject body,
                       String prefer) throws IOException, JSONException {
        String[] seg = path.substring(1).split("/");
        String last = seg[seg.length - 1];
        if ("GET".equals(method) && last.equals("delta")) {
            String collection = path.substring(0, path.length() - "/delta".length());
            boolean calendarView = collection.endsWith("/calendarView");
            if (calendarView) collection = collection.substring(0, collection.length() - "/calendarView".length()) + "/events";
            if (!store.hasCollection(collection)) {
                sendJson(ex, 404, error("ErrorItemNotFound", "The specified object was not found in the store."));
                return;
            }
            delta(ex, raw, collection, calendarView, q, prefer);
            return;
        }
        // Graph's instances call takes startDateTime and endDateTime and expands the series into
        // occurrences, but this stub ignores both parameters and any page size. It returns, in one
        // page, every stored event of the same collection whose seriesMasterId equals the master's
        // id.
        if ("GET".equals(method) && last.equals("instances") && seg.length >= 2) {
            String events = path.substring(0, path.lastIndexOf('/', path.length() - "/instances".length() - 1));
            String masterId = seg[seg.length - 2];
            JSONArray value = new JSONArray();
            for (JSONObject e : store.items(events)) if (masterId.equals(e.optString("seriesMasterId"))) value.put(e);
            sendJson(ex, 200, new JSONObject().put("value", value).toString());
            return;
        }
        if (COLLECTIONS.contains(last)) {
            if ("GET".equals(method)) {
                if (!store.hasCollection(path) && !canCreate(path)) {
                    sendJson(ex, 404, error("ErrorItemNotFound", "The specified object was not found in the store."));
                    return;
                }
                list(ex, raw, path, q, prefer);
            } else if ("POST".equals(method)) {
                if (!canCreate(path)) {
                    sendJson(ex, 404, error("ErrorItemNotFound", "The specified object was not found in the store."));
                    return;
                }
                JSONObject created = store.insert(path, stamp(path, body, true));
                if (last.equals("calendars")) store.ensureCollection(path + "/" + created.optString("id") + "/events");
                if (last.equals("lists")) store.ensureCollection(path + "/" + created.optString("id") + "/tasks");
                sendJson(ex, 201, created.toString());
            } else {
                sendJson(ex, 405, error("MethodNotAllowed", method));
            }
            return;
        }
        // an item: {collection}/{id}
        int slash = path.lastIndexOf('/');
        String collection = path.substring(0, slash);
        String id = last;
        if (!store.hasCollection(collection) || store.get(collection, id) == null) {
            // "/users/{p}/events/{id}" names an event of any of the user's calendars
            String name = collection.substring(collection.lastIndexOf('/') + 1);
            String owner = seg.length > 1 ? "/" + seg[0] + "/" + seg[1] : "";
            String found = null;
            for (String c : store.collectionsNamed(name)) {
                if (c.startsWith(owner + "/") && store.get(c, id) != null) found = c;
            }
            if (found == null) {
                sendJson(ex, 404, error("ErrorItemNotFound", "The specified object was not found in the store."));
                return;
            }
            collection = found;
        }
        switch (method) {
            case "GET":
                sendJson(ex, 200, store.get(collection, id).toString());
                break;
            case "PATCH":
                sendJson(ex, 200, store.patch(collection, id, stamp(collection, body, false)).toString());
                break;
            case "DELETE":
                store.delete(collection, id);
                if (collection.endsWith("/calendars") || collection.endsWith("/lists")) store.removeCollection(collection + "/" + id);
                send(ex, 204, null, null);
                break;
            default:
                sendJson(ex, 405, error("MethodNotAllowed", method));
        }
    }

    /** Collections a client may create items in without the server knowing them first. */
    private boolean canCreate(String path) {
        if (store.hasCollection(path)) return true;
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.matches("/users/[^/]+/(calendars|outlook/masterCategories|todo/lists)")) return true;
        // attachments, checklist items and permissions live below an existing item
        if (last.equals("attachments") || last.equals("checklistItems") || last.equals("calendarPermissions")) {
            String item = path.substring(0, path.lastIndexOf('/'));
            String parent = item.substring(0, item.lastIndexOf('/'));
            String id = item.substring(item.lastIndexOf('/') + 1);
            if (store.hasCollection(parent) && store.get(parent, id) != null) return true;
            String name = parent.substring(parent.lastIndexOf('/') + 1);
            return store.findCollection(name, id) != null;
        }
        return false;
    }

    /** Server-set fields of a written item: times, change key, defaults of the item's kind. */
    private JSONObject stamp(String collection, JSONObject item, boolean created) throws JSONException {
        String now = Instant.now().toString();
        item.put("lastModifiedDateTime", now);
        if (created) item.put("createdDateTime", now);
        String kind = collection.substring(collection.lastIndexOf('/') + 1);
        String changeKey = "ck" + (store.version() + 1);
        item.put("@odata.etag", "W/\"" + changeKey + "\"");
        if (kind.equals("events")) {
            item.put("changeKey", changeKey).put("@odata.etag", "W/\"" + changeKey + "\"");
            if (created) {
                if (!item.has("type")) item.put("type", "singleInstance");
                if (!item.has("iCalUId")) item.put("iCalUId", "ical-" + (store.version() + 1));
                if (!item.has("isCancelled")) item.put("isCancelled", false);
                if (!item.has("isOrganizer")) item.put("isOrganizer", true);
                if (!item.has("isAllDay")) item.put("isAllDay", false);
                if (!item.has("organizer")) item.put("organizer", new JSONObject().put("emailAddress",
                        new JSONObject().put("name", email).put("address", email)));
            }
        } else if (kind.equals("tasks") && created) {
            if (!item.has("status")) item.put("status", "notStarted");
            if (!item.has("importance")) item.put("importance", "normal");
            item.put("@odata.etag", "W/\"" + changeKey + "\"");
        } else if (kind.equals("lists") && created) {
            if (!item.has("isOwner")) item.put("isOwner", true);
            if (!item.has("isShared")) item.put("isShared", false);
            if (!item.has("wellknownListName")) item.put("wellknownListName", "none");
        } else if (kind.equals("calendars")) {
            item.put("changeKey", changeKey);
            if (created) {
                if (!item.has("canEdit")) item.put("canEdit", true);
                if (!item.has("isDefaultCalendar")) item.put("isDefaultCalendar", false);
                if (!item.has("owner")) item.put("owner", new JSONObject().put("name", email).put("address", email));
            }
        } else if (kind.equals("checklistItems") && created) {
            if (!item.has("isChecked")) item.put("isChecked", false);
            item.put("createdDateTime", now);
        }
        return item;
    }

    private int pageSize(Map<String, String> q, String prefer) {
        int size = pageSize;
        if (q.containsKey("$top")) size = Math.min(size, Integer.parseInt(q.get("$top")));
        if (prefer != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("odata\\.maxpagesize=(\\d+)").matcher(prefer);
            if (m.find()) size = Math.min(size, Integer.parseInt(m.group(1)));
        }
        return Math.max(1, size);
    }

    /**
     * Graph applies $filter, $select, $orderby and $expand to such listings, but this stub ignores
     * them and returns whole items in insertion order. Its $skiptoken is a plain item offset
     * rather than an opaque token. For example, with 250 items and a page size of 100, the first
     * page links to $skiptoken=100 and the third page, items 200 to 249, has no nextLink.
     */
    private void list(HttpExchange ex, String raw, String path, Map<String, String> q, String prefer) throws IOException, JSONException {
        List<JSONObject> items = store.items(path);
        int offset = q.containsKey("$skiptoken") ? Integer.parseInt(q.get("$skiptoken")) : 0;
        int size = pageSize(q, prefer);
        JSONArray value = new JSONArray();
        for (int i = offset; i < Math.min(items.size(), offset + size); i++) value.put(items.get(i));
        JSONObject page = new JSONObject().put("value", value);
        if (offset + size < items.size()) page.put("@odata.nextLink", baseUrl() + raw + "?$skiptoken=" + (offset + size));
        sendJson(ex, 200, page.toString());
    }

    /**
     * One page of a delta listing. The tokens carry "since~upto~offset~start~end": the changes after
     * change number since up to upto (the state when the round began), from offset, in the window.
     */
    private void delta(HttpExchange ex, String raw, String collection, boolean calendarView, Map<String, String> q,
                       String prefer) throws IOException, JSONException {
        // Graph's delta and skip tokens are opaque, but here they are readable "~"-joined fields
        // that the stub parses back. A token that does not split into the expected parts makes the
        // parse throw, and the stub does not answer with Graph's error for a bad token.
        long since;
        long upto;
        int offset;
        String start;
        String end;
        if (q.containsKey("$skiptoken")) {
            String[] t = q.get("$skiptoken").split("~", -1);
            since = Long.parseLong(t[0]);
            upto = Long.parseLong(t[1]);
            offset = Integer.parseInt(t[2]);
            start = t[3];
            end = t[4];
        } else if (q.containsKey("$deltatoken")) {
            String[] t = q.get("$deltatoken").split("~", -1);
            since = Long.parseLong(t[0]);
            upto = store.version();
            offset = 0;
            start = t.length > 1 ? t[1] : "";
            end = t.length > 2 ? t[2] : "";
        } else {
            if (calendarView && (!q.containsKey("startDateTime") || !q.containsKey("endDateTime"))) {
                sendJson(ex, 400, error("ErrorInvalidParameter", "startDateTime and endDateTime are required"));
                return;
            }
            since = 0;
            upto = store.version();
            offset = 0;
            start = q.getOrDefault("startDateTime", "");
            end = q.getOrDefault("endDateTime", "");
        }
        List<JSONObject> changed = new ArrayList<>();
        for (JsonStore.Entry e : store.entries(collection)) {
            if (e.version <= since || e.version > upto) continue;
            if (e.deleted) {
                if (since > 0) changed.add(new JSONObject().put("id", e.json.optString("id"))
                        .put("@removed", new JSONObject().put("reason", "deleted")));
            } else if (!calendarView || inWindow(e.json, start, end)) {
                changed.add(e.json);
            }
        }
        int size = pageSize(q, prefer);
        JSONArray value = new JSONArray();
        for (int i = offset; i < Math.min(changed.size(), offset + size); i++) value.put(changed.get(i));
        JSONObject page = new JSONObject().put("value", value);
        String base = baseUrl() + raw + "?";
        if (offset + size < changed.size()) {
            page.put("@odata.nextLink", base + "$skiptoken=" + enc(since + "~" + upto + "~" + (offset + size) + "~" + start + "~" + end));
        } else {
            page.put("@odata.deltaLink", base + "$deltatoken=" + enc(upto + "~" + start + "~" + end));
        }
        sendJson(ex, 200, page.toString());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** True if the event's start..end overlaps the window (times in UTC; an empty bound is open). */
    private static boolean inWindow(JSONObject event, String start, String end) {
        // Graph interprets each start and end dateTime in its timeZone field, but this stub
        // ignores timeZone and reads the first 19 characters of dateTime as UTC. A missing or
        // shorter value counts as the epoch.
        long s = time(event.optJSONObject("start"));
        long e = time(event.optJSONObject("end"));
        long ws = start.isEmpty() ? Long.MIN_VALUE : parse(start);
        long we = end.isEmpty() ? Long.MAX_VALUE : parse(end);
        // A recurring series counts as inside the window for any window ending after its first
        // start, whatever end its recurrence range gives. Graph's calendarView delta reports the
        // occurrences that fall in the window instead.
        if (event.has("recurrence") && !event.isNull("recurrence")) return s < we; // a series reaches on
        return s < we && Math.max(e, s) >= ws;
    }

    private static long time(JSONObject dateTimeTimeZone) {
        if (dateTimeTimeZone == null) return 0;
        return parse(dateTimeTimeZone.optString("dateTime"));
    }

    private static long parse(String iso) {
        if (iso == null || iso.length() < 19) return 0;
        return LocalDateTime.parse(iso.substring(0, 19)).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static String error(String code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
