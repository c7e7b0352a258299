/*
 * Stand-in for OneDrive through Microsoft Graph (not reachable from tests). Point the app at it
 * with System.setProperty("bizcal.onedrive.url", server.baseUrl() + "/v1.0/").
 */
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * The drive calls of OneDriveStorageService: list children, upload (simple and by session),
 * create folder, share link, item, thumbnail; files are kept in a {@link StubFileStore} and their
 * links serve the stored bytes back.
 */
public class GraphDriveServer extends StubServer {
    private static final String PREFIX = "/v1.0/me/drive/";
    private final StubFileStore store;
    private final Map<String, Session> sessions = new HashMap<>();

    private static final class Session {
        StubFileStore.Node parent;
        String name;
        boolean replace;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public GraphDriveServer(StubFileStore store) {
        this.store = store;
    }

    public StubFileStore getStore() {
        return store;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = decode(exchange.getRequestURI().getRawPath());
        if (path.startsWith("/content/") && "GET".equals(method)) {
            StubFileStore.Node node = store.byId(path.substring("/content/".length()));
            // The webUrl and share links both point here, and this path returns the raw stored
            // bytes. On OneDrive those URLs open a web page rather than the file itself.
            send(exchange, node == null || node.folder ? 404 : 200, node == null ? null : node.mimeType, node == null ? null : node.data);
            return;
        }
        if (path.startsWith("/upload/") && "PUT".equals(method)) {
            uploadChunk(exchange, path.substring("/upload/".length()));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted, whereas Graph validates the token.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
            sendJson(exchange, 401, error("InvalidAuthenticationToken", "Access token is empty."));
            return;
        }
        if (!path.startsWith(PREFIX)) {
            sendJson(exchange, 404, error("itemNotFound", path));
            return;
        }
        String rest = path.substring(PREFIX.length());
        StubFileStore.Node node;
        String itemPath = null;
        String action;
        if (rest.startsWith("items/")) {
            String tail = rest.substring("items/".length());
            int slash = tail.indexOf('/');
            node = store.byId(slash < 0 ? tail : tail.substring(0, slash));
            action = slash < 0 ? "" : tail.substring(slash + 1);
        } else if (rest.startsWith("root:")) {
            String tail = rest.substring("root:".length());
            int colon = tail.indexOf(':');
            itemPath = colon < 0 ? tail : tail.substring(0, colon);
            action = colon < 0 ? "" : tail.substring(colon + 1).replaceFirst("^/", "");
            node = store.byPath(itemPath);
        } else if (rest.startsWith("root")) {
            node = store.root();
            action = rest.substring("root".length()).replaceFirst("^/", "");
        } else {
            sendJson(exchange, 400, error("invalidRequest", rest));
            return;
        }

        if ("PUT".equals(method) && action.equals("content") && itemPath != null) {
            byte[] data = readBody(exchange);
            StubFileStore.Node parent = store.mkdirs(parentOf(itemPath));
            boolean replace = !"rename".equals(query(exchange).get("@microsoft.graph.conflictBehavior"));
            StubFileStore.Node file = store.putFile(parent, nameOf(itemPath), data, null, replace);
            sendJson(exchange, 201, item(exchange, file).toString());
        } else if ("POST".equals(method) && action.equals("createUploadSession") && itemPath != null) {
            JsonObject body = parseBody(exchange);
            Session session = new Session();
            session.parent = store.mkdirs(parentOf(itemPath));
            session.name = nameOf(itemPath);
            JsonObject item = body.getAsJsonObject("item");
            session.replace = item == null || item.get("@microsoft.graph.conflictBehavior") == null
                    || !"rename".equals(item.get("@microsoft.graph.conflictBehavior").getAsString());
            String id = "s" + System.nanoTime();
            synchronized (sessions) {
                sessions.put(id, session);
            }
            sendJson(exchange, 200, "{\"uploadUrl\":\"" + baseUrl() + "/upload/" + id + "\"}");
        } else if (node == null) {
            sendJson(exchange, 404, error("itemNotFound", "The resource could not be found."));
        } else if ("GET".equals(method) && action.isEmpty()) {
            sendJson(exchange, 200, item(exchange, node).toString());
        } else if ("GET".equals(method) && action.equals("children")) {
            // All children come back in one response with no @odata.nextLink, unlike Graph, which
            // pages large folders.
            JsonArray value = new JsonArray();
            for (StubFileStore.Node child : store.children(node)) {
                value.add(item(exchange, child));
            }
            JsonObject page = new JsonObject();
            page.add("value", value);
            sendJson(exchange, 200, page.toString());
        } else if ("POST".equals(method) && action.equals("children")) {
            JsonObject body = parseBody(exchange);
            String name = body.get("name").getAsString();
            StubFileStore.Node folder = store.createFolder(node, name);
            if (folder == null) {
                sendJson(exchange, 409, error("nameAlreadyExists", "An item with the same name already exists under the parent"));
            } else {
                sendJson(exchange, 201, item(exchange, folder).toString());
            }
        } else if ("POST".equals(method) && action.equals("createLink")) {
            JsonObject link = new JsonObject();
            // The link is always of type "view" and the request body is never read. Graph creates
            // the link type and scope that the request asks for.
            link.addProperty("type", "view");
            link.addProperty("webUrl", baseUrl() + "/content/" + node.id);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", "link-" + node.id);
            answer.add("link", link);
            sendJson(exchange, 201, answer.toString());
        } else if ("GET".equals(method) && action.matches("thumbnails/0/\\w+/content")) {
            // The thumbnail served is the file's own bytes with its own MIME type, not a rendered
            // image as Graph returns.
            send(exchange, node.folder ? 404 : 200, node.mimeType, node.data);
        } else {
            sendJson(exchange, 400, error("invalidRequest", method + " " + action));
        }
    }

    private void uploadChunk(HttpExchange exchange, String id) throws IOException {
        Session session;
        synchronized (sessions) {
            session = sessions.get(id);
        }
        if (session == null) {
            sendJson(exchange, 404, error("itemNotFound", "upload session"));
            return;
        }
        session.data.write(readBody(exchange));
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null && range.contains("/")) {
            total = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
        }
        if (total < 0 || session.data.size() >= total) {
            synchronized (sessions) {
                sessions.remove(id);
            }
            StubFileStore.Node file = store.putFile(session.parent, session.name, session.data.toByteArray(), null, session.replace);
            sendJson(exchange, 201, item(exchange, file).toString());
        } else {
            sendJson(exchange, 202, "{\"nextExpectedRanges\":[\"" + session.data.size() + "-\"]}");
        }
    }

    private JsonObject item(HttpExchange exchange, StubFileStore.Node node) {
        JsonObject item = new JsonObject();
        item.addProperty("id", node.id);
        item.addProperty("name", node.parent == null ? "root" : node.name);
        item.addProperty("size", node.folder ? 0 : node.data.length);
        item.addProperty("webUrl", baseUrl() + "/content/" + node.id);
        item.addProperty("createdDateTime", Instant.ofEpochMilli(node.created).toString());
        item.addProperty("lastModifiedDateTime", Instant.ofEpochMilli(node.modified).toString());
        if (node.parent != null) {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", node.parent.id);
            String parentPath = node.parent.path();
            parent.addProperty("path", parentPath.equals("/") ? "/drive/root:" : "/drive/root:" + parentPath);
            item.add("parentReference", parent);
        }
        if (node.folder) {
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", store.children(node).size());
            item.add("folder", folder);
        } else {
            JsonObject file = new JsonObject();
            file.addProperty("mimeType", node.mimeType);
            item.add("file", file);
        }
        return item;
    }

    private static JsonObject parseBody(HttpExchange exchange) throws IOException {
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        JsonObject json = new Gson().fromJson(body.isEmpty() ? "{}" : body, JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String error(String code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject outer = new JsonObject();
        outer.add("error", inner);
        return outer.toString();
    }
}
