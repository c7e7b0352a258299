/*
 * Stand-in for the Google Drive API v3 (not reachable from tests). Point the app at it with
 * System.setProperty("bizcal.drive.url", server.baseUrl() + "/").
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The calls of GoogleDriveStorageService through the Drive client library: files.list (the
 * query forms the service sends), files.get, files.create (folders, resumable media uploads),
 * files.update (resumable), batched permissions.create, thumbnails and view links that serve the
 * stored bytes. Files live in a {@link StubFileStore}; granted permissions are kept on the files.
 */
public class DriveServer extends StubServer {
    private static final Pattern Q_PARENT = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents");
    private static final Pattern Q_NAME = Pattern.compile("name = '((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern Q_MIME = Pattern.compile("mimeType (=|!=) '([^']*)'");
    private static final Pattern PERMISSION_PATH = Pattern.compile("/drive/v3/files/([^/?]+)/permissions");

    private final StubFileStore store;
    private final Gson gson = new Gson();
    private final Map<String, Upload> uploads = new HashMap<>();

    private static final class Upload {
        StubFileStore.Node target;
        JsonObject metadata;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public DriveServer(StubFileStore store) {
        this.store = store;
    }

    public StubFileStore getStore() {
        return store;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override;
        }
        if ((path.startsWith("/thumb/") || path.startsWith("/file/d/") && path.endsWith("/view")) && "GET".equals(method)) {
            // /thumb/{id}, or a file's web view link /file/d/{id}/view (the form the app reads the file id from)
            String id = path.startsWith("/thumb/") ? path.substring("/thumb/".length())
                    : path.substring("/file/d/".length(), path.length() - "/view".length());
            StubFileStore.Node node = store.byId(id);
            // Both links serve the stored bytes unchanged, whereas Drive's thumbnail link gives a
            // small generated image and its view link an HTML page.
            send(exchange, node == null || node.folder ? 404 : 200, node == null ? null : node.mimeType, node == null ? null : node.data);
            return;
        }
        if (path.equals("/batch/drive/v3") || path.equals("/batch")) {
            // the parts carry the authorization of their own
            batch(exchange);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted here, whereas Drive checks the token and answers
        // 401 for an invalid one.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
            sendJson(exchange, 401, error(401, "Login Required."));
            return;
        }
        Map<String, String> query = query(exchange);
        if (path.startsWith("/upload/drive/v3/files")) {
            upload(exchange, method, path, query);
        } else if (path.equals("/drive/v3/files") && "GET".equals(method)) {
            list(exchange, query.get("q"));
        } else if (path.equals("/drive/v3/files") && "POST".equals(method)) {
            JsonObject meta = body(readBody(exchange));
            StubFileStore.Node parent = parentOf(meta);
            String name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
            boolean folder = meta.has("mimeType") && StubFileStore.FOLDER_MIME.equals(meta.get("mimeType").getAsString());
            StubFileStore.Node node = folder ? store.createFolder(parent, name) : store.putFile(parent, name, new byte[0], mime(meta), false);
            if (node == null) {
                // Drive allows two folders of one name; the store keeps names unique
                node = store.child(parent, name);
            }
            sendJson(exchange, 200, file(node).toString());
        } else if (path.startsWith("/drive/v3/files/") && "GET".equals(method)) {
            StubFileStore.Node node = store.byId(path.substring("/drive/v3/files/".length()));
            if (node == null) {
                sendJson(exchange, 404, error(404, "File not found: " + path.substring("/drive/v3/files/".length()) + "."));
            } else {
                sendJson(exchange, 200, file(node).toString());
            }
        } else if (PERMISSION_PATH.matcher(path).matches() && "POST".equals(method)) {
            Matcher m = PERMISSION_PATH.matcher(path);
            m.matches();
            String[] answer = permission(m.group(1), readBody(exchange));
            sendJson(exchange, Integer.parseInt(answer[0]), answer[1]);
        } else {
            // Calls Drive supports but this stub does not, such as DELETE or a metadata-only PATCH
            // of a file, end here with 404.
            sendJson(exchange, 404, error(404, "Not Found"));
        }
    }

    private void list(HttpExchange exchange, String q) throws IOException {
        // With no parent clause the list holds the root's children only, whereas Drive lists every
        // file the user can see.
        String parentId = "root";
        String name = null;
        String mimeOp = null;
        String mime = null;
        // Only the first parent, name and mimeType clauses are read, and anything else in the
        // query, such as trashed = false, or, not or contains, is ignored, whereas Drive evaluates
        // the whole query.
        if (q != null) {
            Matcher m = Q_PARENT.matcher(q);
            if (m.find()) {
                parentId = unescape(m.group(1));
            }
            m = Q_NAME.matcher(q);
            if (m.find()) {
                name = unescape(m.group(1));
            }
            m = Q_MIME.matcher(q);
            if (m.find()) {
                mimeOp = m.group(1);
                mime = m.group(2);
            }
        }
        StubFileStore.Node parent = store.byId(parentId);
        JsonArray files = new JsonArray();
        if (parent != null) {
            for (StubFileStore.Node child : store.children(parent)) {
                if (name != null && !child.name.equals(name)) {
                    continue;
                }
                if (mime != null && ("=".equals(mimeOp) != mime.equals(child.mimeType))) {
                    continue;
                }
                files.add(file(child));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "drive#fileList");
        answer.add("files", files);
        sendJson(exchange, 200, answer.toString());
    }

    private void upload(HttpExchange exchange, String method, String path, Map<String, String> query) throws IOException {
        String uploadId = query.get("upload_id");
        if (uploadId == null) {
            // session start: metadata now, bytes with the following PUT requests
            JsonObject meta = body(readBody(exchange));
            Upload upload = new Upload();
            upload.metadata = meta;
            String id = path.startsWith("/upload/drive/v3/files/") ? path.substring("/upload/drive/v3/files/".length()) : null;
            if (id != null) {
                upload.target = store.byId(id);
                if (upload.target == null) {
                    sendJson(exchange, 404, error(404, "File not found: " + id + "."));
                    return;
                }
            }
            String sessionId = "u" + System.nanoTime();
            synchronized (uploads) {
                uploads.put(sessionId, upload);
            }
            exchange.getResponseHeaders().set("Location", baseUrl() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + sessionId);
            send(exchange, 200, null, null);
            return;
        }
        Upload upload;
        synchronized (uploads) {
            upload = uploads.get(uploadId);
        }
        if (upload == null) {
            sendJson(exchange, 404, error(404, "upload session"));
            return;
        }
        // Each chunk is appended whatever start offset its Content-Range names, whereas Drive
        // places the bytes at that offset.
        upload.data.write(readBody(exchange));
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null && range.contains("/") && !range.endsWith("*")) {
            total = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
        }
        if (range != null && total < 0) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            send(exchange, 308, null, null);
            return;
        }
        if (total >= 0 && upload.data.size() < total) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            send(exchange, 308, null, null);
            return;
        }
        synchronized (uploads) {
            uploads.remove(uploadId);
        }
        StubFileStore.Node node;
        if (upload.target != null) {
            // An update keeps the file's name and parent and ignores the session's metadata,
            // whereas Drive applies the metadata sent with files.update.
            node = store.putFile(upload.target.parent, upload.target.name, upload.data.toByteArray(), null, true);
        } else {
            String name = upload.metadata.has("name") ? upload.metadata.get("name").getAsString() : "Untitled";
            node = store.putFile(parentOf(upload.metadata), name, upload.data.toByteArray(), mime(upload.metadata), false);
        }
        sendJson(exchange, 200, file(node).toString());
    }

    /** A multipart/mixed batch of permissions.create calls, answered in the same order. */
    private void batch(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        List<String[]> answers = new ArrayList<>();
        if (boundary != null) {
            for (String part : body.split("--" + Pattern.quote(boundary))) {
                String p = part.trim();
                if (p.isEmpty() || p.equals("--")) {
                    continue;
                }
                String contentId = "";
                Matcher id = Pattern.compile("(?im)^content-id:\\s*(\\S+)").matcher(p);
                if (id.find()) {
                    contentId = id.group(1);
                }
                // the embedded request: after the part's headers, "POST url", headers, blank, body
                String[] sections = p.split("\\r?\\n\\r?\\n", 3);
                if (sections.length < 2) {
                    continue;
                }
                String requestLine = sections[1].split("\\r?\\n")[0];
                String requestBody = sections.length > 2 ? sections[2].trim() : "";
                Matcher m = PERMISSION_PATH.matcher(requestLine);
                // Only permissions.create parts are answered and any other call in a batch gets
                // 404, whereas Drive runs any batched call.
                String[] answer = m.find() && requestLine.startsWith("POST")
                        ? permission(m.group(1), requestBody.getBytes(StandardCharsets.UTF_8))
                        : new String[]{"404", error(404, "Not Found")};
                answers.add(new String[]{contentId, answer[0], answer[1]});
            }
        }
        String responseBoundary = "batch_stub_" + System.nanoTime();
        StringBuilder sb = new StringBuilder();
        for (String[] a : answers) {
            sb.append("--").append(responseBoundary).append("\r\n")
                    .append("Content-Type: application/http\r\n")
                    .append("Content-ID: response-").append(a[0]).append("\r\n\r\n")
                    .append("HTTP/1.1 ").append(a[1]).append(a[1].equals("200") ? " OK" : " Error").append("\r\n")
                    .append("Content-Type: application/json; charset=UTF-8\r\n\r\n")
                    .append(a[2]).append("\r\n");
        }
        sb.append("--").append(responseBoundary).append("--\r\n");
        send(exchange, 200, "multipart/mixed; boundary=" + responseBoundary, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {status, json} of a permissions.create on the file. */
    private String[] permission(String fileId, byte[] requestBody) {
        StubFileStore.Node node = store.byId(fileId);
        if (node == null) {
            return new String[]{"404", error(404, "File not found: " + fileId + ".")};
        }
        JsonObject request = body(requestBody);
        String role = request.has("role") ? request.get("role").getAsString() : "reader";
        String email = request.has("emailAddress") ? request.get("emailAddress").getAsString() : "";
        synchronized (node.permissions) {
            node.permissions.add(role + ":" + email);
        }
        JsonObject permission = new JsonObject();
        permission.addProperty("kind", "drive#permission");
        permission.addProperty("id", "perm" + Math.abs((fileId + email).hashCode()));
        permission.addProperty("type", request.has("type") ? request.get("type").getAsString() : "user");
        permission.addProperty("role", role);
        permission.addProperty("emailAddress", email);
        return new String[]{"200", permission.toString()};
    }

    private StubFileStore.Node parentOf(JsonObject meta) {
        if (meta.has("parents") && meta.getAsJsonArray("parents").size() > 0) {
            StubFileStore.Node parent = store.byId(meta.getAsJsonArray("parents").get(0).getAsString());
            if (parent != null) {
                return parent;
            }
        }
        return store.root();
    }

    private static String mime(JsonObject meta) {
        return meta.has("mimeType") ? meta.get("mimeType").getAsString() : null;
    }

    private JsonObject file(StubFileStore.Node node) {
        JsonObject f = new JsonObject();
        f.addProperty("kind", "drive#file");
        f.addProperty("id", node.id);
        f.addProperty("name", node.parent == null ? "My Drive" : node.name);
        f.addProperty("mimeType", node.mimeType);
        // trashed is always false here, whereas Drive reports whether the file is in the trash.
        f.addProperty("trashed", false);
        f.addProperty("createdTime", Instant.ofEpochMilli(node.created).toString());
        f.addProperty("modifiedTime", Instant.ofEpochMilli(node.modified).toString());
        if (node.parent != null) {
            JsonArray parents = new JsonArray();
            parents.add(node.parent.id);
            f.add("parents", parents);
        }
        if (!node.folder) {
            f.addProperty("size", String.valueOf(node.data.length));
            f.addProperty("thumbnailLink", baseUrl() + "/thumb/" + node.id);
        }
        f.addProperty("webViewLink", baseUrl() + "/file/d/" + node.id + "/view");
        return f;
    }

    private JsonObject body(byte[] bytes) {
        String s = new String(bytes, StandardCharsets.UTF_8).trim();
        JsonObject json = s.isEmpty() ? null : gson.fromJson(s, JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    private static String unescape(String s) {
        return s.replace("\\'", "'").replace("\\\\", "\\");
    }

    private static String error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject outer = new JsonObject();
        outer.add("error", inner);
        return outer.toString();
    }
}
