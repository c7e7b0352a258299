/*
 * Stand-in for the Google Calendar API v3 (www.googleapis.com/calendar/v3) and the Google Tasks API v1
 * (tasks.googleapis.com/tasks/v1) for the calls the noos Google syncs make: calendar list, calendars, colors,
 * events (sync tokens, paging, cancelled events), task lists, tasks (paging, updatedMin, deleted and hidden
 * tasks, parent/position, move). Items are kept in memory (JsonStore) and served back. Requests need
 * "Authorization: Bearer <token>" with the token given to the constructor (the sign-in service is not part of
 * this server). Point the sync at it with ApiEndpoints.google and ApiEndpoints.googleTasks =
 * server.baseUrl() + "/" (or the system properties noos.google.url and noos.google.tasks.url).
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GoogleApiServer extends StubServer {

    private static final String LISTS = "/tasks/v1/users/@me/lists";
    private static final String CAL_LIST = "/calendar/v3/users/me/calendarList";

    public final JsonStore store = new JsonStore();
    private final String email;
    private volatile String token;
    /** Largest page the server answers; a test may lower it to exercise paging. */
    public volatile int pageSize = 100;
    public final List<String> requests = new ArrayList<>();

    public GoogleApiServer(String email, String token) {
        this.email = email;
        this.token = token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Adds a task list; returns its id. */
    public String addTaskList(String title) {
        synchronized (store) {
            try {
                JSONObject list = store.insert(LISTS, new JSONObject().put("kind", "tasks#taskList").put("title", title)
                        .put("updated", now()));
                list.put("etag", "\"" + store.version() + "\"").put("selfLink", baseUrl() + LISTS + "/" + list.optString("id"));
                store.ensureCollection(tasksPath(list.optString("id")));
                return list.optString("id");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds a calendar to the user's calendar list; returns its id. */
    public String addCalendar(String summary, boolean primary) {
        synchronized (store) {
            try {
                String id = primary ? email : "c" + (store.version() + 1) + "@group.calendar.google.com";
                store.insert(CAL_LIST, calendarListEntry(id, summary, "UTC").put("primary", primary));
                store.ensureCollection(eventsPath(id));
                return id;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String tasksPath(String listId) {
        return "/tasks/v1/lists/" + listId + "/tasks";
    }

    public static String eventsPath(String calendarId) {
        return "/calendar/v3/calendars/" + calendarId + "/events";
    }

    private JSONObject calendarListEntry(String id, String summary, String timeZone) throws JSONException {
        return new JSONObject().put("kind", "calendar#calendarListEntry").put("id", id).put("summary", summary)
                .put("timeZone", timeZone).put("colorId", "1").put("backgroundColor", "#ac725e")
                .put("foregroundColor", "#1d1d1d").put("selected", true).put("accessRole", "owner")
                .put("defaultReminders", new JSONArray()).put("etag", "\"" + (store.version() + 1) + "\"");
    }

    private static String now() {
        return Instant.now().toString();
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        // the Google client sends PATCH as POST with X-HTTP-Method-Override, which Google honours
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        String method = override != null ? override : ex.getRequestMethod();
        String path = decode(ex.getRequestURI().getRawPath());
        synchronized (requests) {
            requests.add(method + " " + path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only the one token given to the constructor or to setToken is accepted. Google checks
        // each token against its sign-in service and the token's scopes, which this stub does not
        // do.
        if (auth == null || !auth.equals("Bearer " + token)) {
            sendJson(ex, 401, error(401, "Request had invalid authentication credentials."));
            return;
        }
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Map<String, String> q = query(ex);
        byte[] bytes = readBody(ex);
        try {
            JSONObject body = bytes.length == 0 ? new JSONObject() : new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            synchronized (store) {
                route(ex, method, path, q, body);
            }
        } catch (JSONException | NumberFormatException e) {
            sendJson(ex, 400, error(400, "Bad Request: " + e.getMessage()));
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q, JSONObject body)
            throws IOException, JSONException {
        String[] seg = path.substring(1).split("/");
        // "@default" names the user's default task list (the first one)
        if (path.contains("/@default") && !store.items(LISTS).isEmpty()) {
            String first = store.items(LISTS).get(0).optString("id");
            path = path.replace("/@default", "/" + first);
            seg = path.substring(1).split("/");
        }
        if (path.equals(LISTS)) {
            if ("GET".equals(method)) page(ex, "tasks#taskLists", store.items(LISTS), q, null);
            else if ("POST".equals(method)) {
                body.remove("id");
                body.put("kind", "tasks#taskList").put("updated", now());
                JSONObject list = store.insert(LISTS, body);
                list.put("etag", "\"" + store.version() + "\"").put("selfLink", baseUrl() + LISTS + "/" + list.optString("id"));
                store.ensureCollection(tasksPath(list.optString("id")));
                sendJson(ex, 200, list.toString());
            } else notAllowed(ex);
        } else if (path.startsWith(LISTS + "/") && seg.length == 6) {
            item(ex, method, LISTS, seg[5], body, "tasks#taskList");
        } else if (path.startsWith("/tasks/v1/lists/") && seg.length >= 5 && seg[4].equals("tasks")) {
            String tasks = tasksPath(seg[3]);
            if (!store.hasCollection(tasks) || store.get(LISTS, seg[3]) == null) {
                sendJson(ex, 404, error(404, "Task list not found."));
            } else if (seg.length == 5) {
                if ("GET".equals(method)) listTasks(ex, tasks, q);
                else if ("POST".equals(method)) insertTask(ex, tasks, body, q);
                else notAllowed(ex);
            } else if (seg.length == 7 && seg[6].equals("move") && "POST".equals(method)) {
                JSONObject task = store.get(tasks, seg[5]);
                if (task == null) sendJson(ex, 404, error(404, "Task not found."));
                else {
                    JSONObject patch = new JSONObject().put("position", position(tasks, q.get("parent"), q.get("previous"), seg[5]))
                            .put("updated", now());
                    patch.put("parent", q.containsKey("parent") ? q.get("parent") : JSONObject.NULL);
                    JSONObject moved = store.patch(tasks, seg[5], patch);
                    moved.put("etag", "\"" + store.version() + "\"");
                    sendJson(ex, 200, moved.toString());
                }
            } else if (seg.length == 6) {
                if ("DELETE".equals(method)) {
                    JSONObject task = store.get(tasks, seg[5]);
                    if (task == null) {
                        sendJson(ex, 404, error(404, "Task not found."));
                        return;
                    }
                    task.put("deleted", true).put("updated", now());
                    store.delete(tasks, seg[5]);
                    // the subtasks go with their parent
                    for (JSONObject t : store.items(tasks)) {
                        if (seg[5].equals(t.optString("parent"))) {
                            t.put("deleted", true).put("updated", now());
                            store.delete(tasks, t.optString("id"));
                        }
                    }
                    send(ex, 204, null, null);
                } else {
                    if (store.get(tasks, seg[5]) != null && ("PUT".equals(method) || "PATCH".equals(method))) {
                        body.put("updated", now());
                        if ("completed".equals(body.optString("status")) && !body.has("completed")) body.put("completed", now());
                        if ("needsAction".equals(body.optString("status"))) body.put("completed", JSONObject.NULL);
                        // parent and position change only through move
                        JSONObject old = store.get(tasks, seg[5]);
                        body.put("position", old.optString("position"));
                        if (old.has("parent")) body.put("parent", old.optString("parent"));
                        else body.remove("parent");
                        body.put("kind", "tasks#task");
                        if ("PUT".equals(method)) store.replace(tasks, seg[5], body);
                        else store.patch(tasks, seg[5], body);
                    }
                    item(ex, method.equals("PUT") || method.equals("PATCH") ? "GET" : method, tasks, seg[5], body, "tasks#task");
                }
            } else notFound(ex);
        } else if (path.equals(CAL_LIST)) {
            if ("GET".equals(method)) page(ex, "calendar#calendarList", store.items(CAL_LIST), q, null);
            else notAllowed(ex);
        } else if (path.startsWith(CAL_LIST + "/") && seg.length == 6) {
            if ("DELETE".equals(method)) {
                boolean removed = store.delete(CAL_LIST, seg[5]);
                if (removed) send(ex, 204, null, null);
                else notFound(ex);
            } else item(ex, method, CAL_LIST, seg[5], body, "calendar#calendarListEntry");
        } else if (path.equals("/calendar/v3/calendars") && "POST".equals(method)) {
            String id = "c" + (store.version() + 1) + "@group.calendar.google.com";
            JSONObject entry = calendarListEntry(id, body.optString("summary"), body.optString("timeZone", "UTC"));
            store.insert(CAL_LIST, entry);
            store.ensureCollection(eventsPath(id));
            sendJson(ex, 200, new JSONObject().put("kind", "calendar#calendar").put("id", id)
                    .put("summary", entry.optString("summary")).put("timeZone", entry.optString("timeZone"))
                    .put("etag", entry.optString("etag")).toString());
        } else if (path.startsWith("/calendar/v3/calendars/") && seg.length == 4 && "PATCH".equals(method)) {
            // a calendar's summary and time zone, kept on its calendar list entry
            item(ex, method, CAL_LIST, seg[3], body, "calendar#calendarListEntry");
        } else if (path.equals("/calendar/v3/colors") && "GET".equals(method)) {
            // The colors endpoint gives a fixed palette of eight calendar colors and eight event
            // colors, with a fixed update time. Google's colors endpoint lists more of each.
            sendJson(ex, 200, colors().toString());
        } else if (path.startsWith("/calendar/v3/calendars/") && seg.length >= 5 && seg[4].equals("events")) {
            String events = eventsPath(seg[3]);
            if (!store.hasCollection(events)) {
                notFound(ex);
            } else if (seg.length == 5) {
                if ("GET".equals(method)) listEvents(ex, events, q);
                else if ("POST".equals(method)) {
                    body.remove("id");
                    stampEvent(body, true);
                    JSONObject event = store.insert(events, body);
                    sendJson(ex, 200, event.toString());
                } else notAllowed(ex);
            } else if (seg.length == 6) {
                JSONObject event = store.get(events, seg[5]);
                if (event == null) {
                    sendJson(ex, 404, error(404, "Not Found"));
                } else if ("DELETE".equals(method)) {
                    if ("cancelled".equals(event.optString("status"))) {
                        sendJson(ex, 410, error(410, "Resource has been deleted"));
                        return;
                    }
                    event.put("status", "cancelled").put("updated", now());
                    store.delete(events, seg[5]);
                    send(ex, 204, null, null);
                } else if ("PATCH".equals(method) || "PUT".equals(method)) {
                    stampEvent(body, false);
                    JSONObject updated = "PUT".equals(method) ? store.replace(events, seg[5], body) : store.patch(events, seg[5], body);
                    sendJson(ex, 200, updated.toString());
                } else if ("GET".equals(method)) {
                    sendJson(ex, 200, event.toString());
                } else notAllowed(ex);
            } else notFound(ex);
        } else if (path.startsWith("/calendar/v3/calendars/") && seg.length >= 5 && seg[4].equals("acl")) {
            // a calendar's sharing rules (ACL): list, insert (id "type:value" of the scope), get, update, delete
            String acl = "/calendar/v3/calendars/" + seg[3] + "/acl";
            if (!store.hasCollection(eventsPath(seg[3]))) {
                notFound(ex);
            } else if (seg.length == 5 && "GET".equals(method)) {
                page(ex, "calendar#acl", store.items(acl), q, null);
            } else if (seg.length == 5 && "POST".equals(method)) {
                JSONObject scope = body.optJSONObject("scope");
                body.put("id", scope.optString("type") + ":" + scope.optString("value")).put("kind", "calendar#aclRule")
                        .put("etag", "\"" + (store.version() + 1) + "\"");
                sendJson(ex, 200, store.insert(acl, body).toString());
            } else if (seg.length == 6) {
                item(ex, method, acl, seg[5], body, "calendar#aclRule");
            } else notAllowed(ex);
        } else {
            notFound(ex);
        }
    }

    private void item(HttpExchange ex, String method, String collection, String id, JSONObject body, String kind)
            throws IOException, JSONException {
        JSONObject item = store.get(collection, id);
        if (item == null) {
            notFound(ex);
            return;
        }
        switch (method) {
            case "GET":
                sendJson(ex, 200, item.toString());
                break;
            case "PUT":
            case "PATCH":
                body.put("kind", kind).put("updated", now());
                JSONObject updated = "PUT".equals(method) ? store.replace(collection, id, body) : store.patch(collection, id, body);
                updated.put("etag", "\"" + store.version() + "\"");
                sendJson(ex, 200, updated.toString());
                break;
            case "DELETE":
                store.delete(collection, id);
                if (collection.equals(LISTS)) store.removeCollection(tasksPath(id));
                send(ex, 204, null, null);
                break;
            default:
                notAllowed(ex);
        }
    }

    private void insertTask(HttpExchange ex, String tasks, JSONObject body, Map<String, String> q) throws IOException, JSONException {
        String parent = q.get("parent");
        if (parent != null && store.get(tasks, parent) == null) {
            sendJson(ex, 400, error(400, "Invalid parent"));
            return;
        }
        body.remove("id");
        body.put("kind", "tasks#task").put("updated", now()).put("position", position(tasks, parent, q.get("previous"), null));
        if (parent != null) body.put("parent", parent);
        else body.remove("parent");
        if (!body.has("status")) body.put("status", "needsAction");
        if ("completed".equals(body.optString("status")) && !body.has("completed")) body.put("completed", now());
        JSONObject task = store.insert(tasks, body);
        task.put("etag", "\"" + store.version() + "\"").put("selfLink", baseUrl() + tasks + "/" + task.optString("id"));
        sendJson(ex, 200, task.toString());
    }

    /**
     * The position string of a task put under [parent] right after [previous] (first when null); the siblings
     * after it move one down. [self] is the task being moved (left out of the siblings).
     */
    private String position(String tasks, String parent, String previous, String self) throws JSONException {
        List<JSONObject> siblings = new ArrayList<>();
        for (JSONObject t : store.items(tasks)) {
            if (t.optString("id").equals(self)) continue;
            String p = t.has("parent") && !t.isNull("parent") ? t.optString("parent") : null;
            if (parent == null ? p == null : parent.equals(p)) siblings.add(t);
        }
        siblings.sort(Comparator.comparing(t -> t.optString("position")));
        int index = 0;
        if (previous != null) {
            for (int i = 0; i < siblings.size(); i++) if (siblings.get(i).optString("id").equals(previous)) index = i + 1;
        }
        for (int i = 0; i < siblings.size(); i++) {
            int slot = i < index ? i : i + 1;
            siblings.get(i).put("position", String.format("%020d", slot));
        }
        return String.format("%020d", index);
    }

    /**
     * Of the filters a task listing can take, only showCompleted, showDeleted, showHidden and
     * updatedMin are read. The completedMin, completedMax, dueMin and dueMax filters, which Google
     * applies, are ignored here.
     */
    private void listTasks(HttpExchange ex, String tasks, Map<String, String> q) throws IOException, JSONException {
        boolean showCompleted = !"false".equals(q.get("showCompleted"));
        boolean showDeleted = "true".equals(q.get("showDeleted"));
        boolean showHidden = "true".equals(q.get("showHidden"));
        String updatedMin = q.get("updatedMin");
        List<JSONObject> result = new ArrayList<>();
        for (JsonStore.Entry e : store.entries(tasks)) {
            JSONObject t = e.json;
            if (e.deleted && !showDeleted) continue;
            boolean completed = "completed".equals(t.optString("status"));
            if (completed && !showCompleted) continue;
            if (t.optBoolean("hidden") && !showHidden) continue;
            if (updatedMin != null && Instant.parse(t.optString("updated")).isBefore(Instant.parse(updatedMin))) continue;
            result.add(t);
        }
        page(ex, "tasks#tasks", result, q, null);
    }

    /**
     * An events listing here reads only syncToken, showDeleted, pageToken and maxResults.
     * Parameters that Google applies, such as timeMin, timeMax, q, orderBy and singleEvents, are
     * ignored, so every stored event in the version window is returned and recurring events are
     * never expanded into instances.
     */
    private void listEvents(HttpExchange ex, String events, Map<String, String> q) throws IOException, JSONException {
        String syncToken = q.get("syncToken");
        long since = 0;
        if (syncToken != null) {
            try {
                since = Long.parseLong(syncToken.substring(1));
            } catch (RuntimeException e) {
                sendJson(ex, 410, error(410, "Sync token is no longer valid, a full sync is required."));
                return;
            }
        }
        boolean showDeleted = syncToken != null || "true".equals(q.get("showDeleted"));
        long upto = store.version();
        if (q.containsKey("pageToken")) {
            String[] t = q.get("pageToken").split("~");
            since = Long.parseLong(t[1]);
            upto = Long.parseLong(t[2]);
        }
        List<JSONObject> result = new ArrayList<>();
        for (JsonStore.Entry e : store.entries(events)) {
            if (e.version <= since || e.version > upto) continue;
            if (e.deleted && !showDeleted) continue;
            result.add(e.json);
        }
        page(ex, "calendar#events", result, q, "~" + since + "~" + upto);
        // (nextSyncToken is added by page() on the last page of an events listing)
    }

    /**
     * Answers one page of [items] (maxResults and the server's pageSize, pageToken = offset[~since~upto]).
     * An events listing ([tokenSuffix] set) gets "nextSyncToken" on its last page and the calendar's fields.
     */
    private void page(HttpExchange ex, String kind, List<JSONObject> items, Map<String, String> q, String tokenSuffix)
            throws IOException, JSONException {
        // Every listing is capped by pageSize (100 unless a test lowers it) and by maxResults,
        // whatever the resource. Google's default and largest page sizes differ between task
        // lists, tasks and events.
        int size = pageSize;
        if (q.containsKey("maxResults")) size = Math.min(size, Integer.parseInt(q.get("maxResults")));
        size = Math.max(1, size);
        int offset = 0;
        if (q.containsKey("pageToken")) offset = Integer.parseInt(q.get("pageToken").split("~")[0]);
        JSONArray array = new JSONArray();
        for (int i = offset; i < Math.min(items.size(), offset + size); i++) array.put(items.get(i));
        JSONObject page = new JSONObject().put("kind", kind).put("etag", "\"" + store.version() + "\"").put("items", array);
        boolean more = offset + size < items.size();
        if (more) page.put("nextPageToken", (offset + size) + (tokenSuffix == null ? "" : tokenSuffix));
        if (tokenSuffix != null) {
            page.put("timeZone", "UTC").put("defaultReminders", new JSONArray()).put("updated", now());
            if (!more) page.put("nextSyncToken", "s" + tokenSuffix.split("~")[2]);
        }
        sendJson(ex, 200, page.toString());
    }

    private void stampEvent(JSONObject event, boolean created) throws JSONException {
        String now = now();
        event.put("kind", "calendar#event").put("updated", now).put("etag", "\"" + (store.version() + 1) + "\"");
        if (created) {
            event.put("created", now);
            if (!event.has("status")) event.put("status", "confirmed");
            if (!event.has("iCalUID")) event.put("iCalUID", "ev" + (store.version() + 1) + "@google.test");
            event.put("sequence", 0);
            JSONObject me = new JSONObject().put("email", email).put("self", true);
            if (!event.has("organizer")) event.put("organizer", me);
            if (!event.has("creator")) event.put("creator", me);
            if (!event.has("reminders")) event.put("reminders", new JSONObject().put("useDefault", true));
        }
    }

    private static JSONObject colors() throws JSONException {
        String[] calendar = {"#ac725e", "#d06b64", "#f83a22", "#fa573c", "#ff7537", "#ffad46", "#42d692", "#16a765"};
        String[] event = {"#a4bdfc", "#7ae7bf", "#dbadff", "#ff887c", "#fbd75b", "#ffb878", "#46d6db", "#e1e1e1"};
        JSONObject c = new JSONObject();
        JSONObject e = new JSONObject();
        for (int i = 0; i < calendar.length; i++) c.put(String.valueOf(i + 1), new JSONObject().put("background", calendar[i]).put("foreground", "#1d1d1d"));
        for (int i = 0; i < event.length; i++) e.put(String.valueOf(i + 1), new JSONObject().put("background", event[i]).put("foreground", "#1d1d1d"));
        return new JSONObject().put("kind", "calendar#colors").put("updated", "2012-02-14T00:00:00.000Z").put("calendar", c).put("event", e);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        sendJson(ex, 404, error(404, "Not Found"));
    }

    private static void notAllowed(HttpExchange ex) throws IOException {
        sendJson(ex, 405, error(405, "Method Not Allowed"));
    }

    /**
     * Error bodies carry only a code and a message. Google's error object also holds an errors
     * array and a status string.
     */
    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
