/*
 * Stand-in for the Dropbox API v2 (not reachable from tests). Point the app at it with
 * System.setProperty("bizcal.dropbox.url", server.baseUrl()).
 */
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * The calls of DropboxStorageService: list_folder(+continue), upload, create_folder_v2,
 * get_metadata, get_thumbnail and sharing/create_shared_link_with_settings, answered in the JSON
 * the Dropbox SDK reads; files live in a {@link StubFileStore} and shared links serve the bytes.
 */
public class DropboxServer extends StubServer {
    private final StubFileStore store;
    private final Gson gson = new Gson();

    public DropboxServer(StubFileStore store) {
        this.store = store;
    }

    public StubFileStore getStore() {
        return store;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/s/") && "GET".equals(exchange.getRequestMethod())) {
            StubFileStore.Node node = store.byId(path.substring("/s/".length()));
            send(exchange, node == null || node.folder ? 404 : 200, node == null ? null : node.mimeType, node == null ? null : node.data);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted, whereas Dropbox checks it and answers 401 for an
        // invalid one.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
            sendJson(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", null);
            return;
        }
        String argHeader = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        switch (path) {
            case "/2/files/list_folder":
            case "/2/files/list_folder/continue":
                listFolder(exchange, path.endsWith("continue") ? "cursor" : "path");
                break;
            case "/2/files/upload":
                upload(exchange, gson.fromJson(argHeader, JsonObject.class));
                break;
            case "/2/files/create_folder_v2": {
                JsonObject arg = body(exchange);
                String p = arg.get("path").getAsString();
                StubFileStore.Node parent = store.byPath(parentOf(p));
                StubFileStore.Node folder = parent == null ? null : store.createFolder(parent, nameOf(p));
                if (folder == null) {
                    sendJson(exchange, 409, "{\"error_summary\":\"path/conflict/folder/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"folder\"}}}}");
                } else {
                    JsonObject answer = new JsonObject();
                    answer.add("metadata", metadata(folder));
                    sendJson(exchange, 200, answer.toString());
                }
                break;
            }
            case "/2/files/get_metadata": {
                StubFileStore.Node node = store.byPath(body(exchange).get("path").getAsString());
                if (node == null || node.parent == null) {
                    notFound(exchange);
                } else {
                    sendJson(exchange, 200, metadata(node).toString());
                }
                break;
            }
            case "/2/files/get_thumbnail": {
                StubFileStore.Node node = store.byPath(gson.fromJson(argHeader, JsonObject.class).get("path").getAsString());
                if (node == null || node.folder) {
                    notFound(exchange);
                } else {
                    exchange.getResponseHeaders().set("Dropbox-API-Result", asciiJson(metadata(node).toString()));
                    // The thumbnail is the stored bytes unchanged, whereas Dropbox returns a
                    // scaled image.
                    send(exchange, 200, "application/octet-stream", node.data);
                }
                break;
            }
            case "/2/sharing/create_shared_link_with_settings": {
                StubFileStore.Node node = store.byPath(body(exchange).get("path").getAsString());
                if (node == null) {
                    notFound(exchange);
                } else {
                    // A link is returned on every call, whereas Dropbox answers 409 with
                    // shared_link_already_exists when the path already has one.
                    sendJson(exchange, 200, sharedLink(node).toString());
                }
                break;
            }
            case "/2/sharing/list_shared_links": {
                JsonElement p = body(exchange).get("path");
                StubFileStore.Node node = p == null ? null : store.byPath(p.getAsString());
                JsonArray links = new JsonArray();
                if (node != null) {
                    // Any existing path gets a link listed even if none was created, whereas
                    // Dropbox lists only links that exist.
                    links.add(sharedLink(node));
                }
                JsonObject answer = new JsonObject();
                answer.add("links", links);
                answer.addProperty("has_more", false);
                sendJson(exchange, 200, answer.toString());
                break;
            }
            default:
                send(exchange, 404, "text/plain", ("Unknown API function: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void listFolder(HttpExchange exchange, String key) throws IOException {
        JsonObject arg = body(exchange);
        // the cursor is the folder's path
        String folderPath = arg.get(key).getAsString();
        StubFileStore.Node folder = store.byPath(folderPath.startsWith("c:") ? folderPath.substring(2) : folderPath);
        if (folder == null || !folder.folder) {
            notFound(exchange);
            return;
        }
        JsonArray entries = new JsonArray();
        // continue always answers with no entries, whereas Dropbox reports the changes made under
        // the folder since the cursor.
        if (!"cursor".equals(key)) {
            // Only direct children are listed and a recursive flag in the argument is ignored,
            // whereas Dropbox then lists the whole subtree.
            for (StubFileStore.Node child : store.children(folder)) {
                entries.add(metadata(child));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("entries", entries);
        answer.addProperty("cursor", "c:" + folder.path());
        answer.addProperty("has_more", false);
        sendJson(exchange, 200, answer.toString());
    }

    private void upload(HttpExchange exchange, JsonObject arg) throws IOException {
        byte[] data = readBody(exchange);
        String p = arg.get("path").getAsString();
        JsonElement mode = arg.get("mode");
        String modeTag = mode == null ? "add" : mode.isJsonObject() ? mode.getAsJsonObject().get(".tag").getAsString() : mode.getAsString();
        boolean overwrite = "overwrite".equals(modeTag);
        StubFileStore.Node parent = store.mkdirs(parentOf(p));
        if (!overwrite && store.child(parent, nameOf(p)) != null
                && (arg.get("autorename") == null || !arg.get("autorename").getAsBoolean())) {
            sendJson(exchange, 409, "{\"error_summary\":\"path/conflict/file/\",\"error\":{\".tag\":\"path\",\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"x\"}}");
            return;
        }
        StubFileStore.Node file = store.putFile(parent, nameOf(p), data, null, overwrite);
        sendJson(exchange, 200, metadata(file).toString());
    }

    private void notFound(HttpExchange exchange) throws IOException {
        sendJson(exchange, 409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
    }

    private JsonObject metadata(StubFileStore.Node node) {
        JsonObject m = new JsonObject();
        m.addProperty(".tag", node.folder ? "folder" : "file");
        m.addProperty("name", node.name);
        m.addProperty("id", "id:" + node.id);
        m.addProperty("path_lower", node.path().toLowerCase(Locale.ROOT));
        m.addProperty("path_display", node.path());
        if (!node.folder) {
            // client_modified comes from the store's creation time and a client_modified in the
            // upload argument is ignored, whereas Dropbox keeps the value the client sends.
            m.addProperty("client_modified", date(node.created));
            m.addProperty("server_modified", date(node.modified));
            m.addProperty("rev", node.rev());
            m.addProperty("size", node.data.length);
        }
        return m;
    }

    private JsonObject sharedLink(StubFileStore.Node node) {
        JsonObject link = metadata(node);
        link.addProperty("url", baseUrl() + "/s/" + node.id);
        JsonObject permissions = new JsonObject();
        permissions.addProperty("can_revoke", true);
        permissions.add("visibility_policies", new JsonArray());
        permissions.addProperty("can_set_expiry", false);
        permissions.addProperty("can_remove_expiry", false);
        permissions.addProperty("allow_download", true);
        permissions.addProperty("can_allow_download", true);
        permissions.addProperty("can_disallow_download", false);
        permissions.addProperty("allow_comments", false);
        permissions.addProperty("team_restricts_comments", false);
        link.add("link_permissions", permissions);
        return link;
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        JsonObject json = gson.fromJson(body.isEmpty() || body.equals("null") ? "{}" : body, JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    private static String date(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 0x7f ? String.valueOf(c) : String.format(Locale.ROOT, "\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
