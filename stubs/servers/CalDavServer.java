/*
 * Stand-in for a CalDAV server (iCloud, fruux, mailbox.org, Radicale, ...) that tests start on this machine:
 * the WebDAV/CalDAV calls the noos CalDAV sync makes (RFC 4918, 4791, 6578 and the CalendarServer getctag),
 * with one user (HTTP Basic auth) whose calendar home is /dav/{user}/. What is written is kept in memory and
 * served back. Point an account at it with the home URL from homeUrl().
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PROPFIND (home: the collections, Depth 1; a collection: its own properties, with Depth 1 also its objects),
 * REPORT calendar-query (every object of the asked component with etag and data) and sync-collection (objects
 * changed since a token, removed ones as 404 responses), GET, PUT (If-Match / If-None-Match: * answered with 412
 * when they don't hold), DELETE (If-Match), MKCALENDAR, PROPPATCH. A wrong password gets 401.
 */
public class CalDavServer extends StubServer {

    /** One calendar collection: its properties and its objects (href → object). */
    public static final class Collection {
        public String displayName;
        public String color;
        public final String component;
        final Map<String, Resource> objects = new LinkedHashMap<>();
        /** href → version at which it was deleted (for sync-collection). */
        final Map<String, Integer> tombstones = new LinkedHashMap<>();
        int version = 1;

        Collection(String displayName, String color, String component) {
            this.displayName = displayName;
            this.color = color;
            this.component = component;
        }

        String ctag() {
            return "ctag-" + version;
        }

        String syncToken() {
            return "http://caldav.test/sync/" + version;
        }
    }

    /** A stored calendar object (.ics). */
    public static final class Resource {
        public final String data;
        public final String etag;
        final int version;

        Resource(String data, String etag, int version) {
            this.data = data;
            this.etag = etag;
            this.version = version;
        }
    }

    private final String user;
    private volatile String password;
    private final Map<String, Collection> collections = new LinkedHashMap<>();
    private int etagCounter;
    /** Every request as "METHOD path", for tests that check what the client sent. */
    public final List<String> requests = new ArrayList<>();

    public CalDavServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Path of the calendar home, e.g. "/dav/anna/". */
    public String homePath() {
        return "/dav/" + user + "/";
    }

    public String homeUrl() {
        return baseUrl() + homePath();
    }

    /** Adds a collection of VEVENT or VTODO objects below the home; returns its path. */
    public synchronized String addCollection(String id, String displayName, String color, String component) {
        String path = homePath() + id + "/";
        collections.put(path, new Collection(displayName, color, component));
        return path;
    }

    /** Stores an object as a client would (PUT); returns its etag. */
    public synchronized String putObject(String collectionPath, String name, String ics) {
        Collection c = collections.get(collectionPath);
        c.version++;
        String etag = nextEtag();
        c.objects.put(collectionPath + name, new Resource(ics, etag, c.version));
        c.tombstones.remove(collectionPath + name);
        return etag;
    }

    public synchronized void deleteObject(String collectionPath, String name) {
        Collection c = collections.get(collectionPath);
        if (c.objects.remove(collectionPath + name) != null) {
            c.version++;
            c.tombstones.put(collectionPath + name, c.version);
        }
    }

    /** The objects of a collection (href → object), a copy. */
    public synchronized Map<String, Resource> objects(String collectionPath) {
        Collection c = collections.get(collectionPath);
        return c == null ? new LinkedHashMap<>() : new LinkedHashMap<>(c.objects);
    }

    public synchronized Map<String, Collection> collections() {
        return new LinkedHashMap<>(collections);
    }

    private String nextEtag() {
        return "e" + (++etagCounter);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = decode(ex.getRequestURI().getRawPath());
        synchronized (this) {
            requests.add(method + " " + path);
        }
        if (!authorized(ex)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"caldav\"");
            send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(readBody(ex), StandardCharsets.UTF_8);
        synchronized (this) {
            switch (method) {
                case "PROPFIND": propfind(ex, path, body); break;
                case "REPORT": report(ex, path, body); break;
                case "GET": get(ex, path); break;
                case "PUT": put(ex, path, body); break;
                case "DELETE": delete(ex, path); break;
                case "MKCALENDAR": mkcalendar(ex, path, body); break;
                case "PROPPATCH": proppatch(ex, path, body); break;
                case "OPTIONS":
                    ex.getResponseHeaders().set("DAV", "1, 2, 3, calendar-access");
                    send(ex, 200, null, null);
                    break;
                default: send(ex, 405, "text/plain", null);
            }
        }
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return false;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return decoded.equals(user + ":" + password);
    }

    private static String collectionOf(String path) {
        int slash = path.lastIndexOf('/', path.endsWith("/") ? path.length() - 2 : path.length() - 1);
        return path.substring(0, slash + 1);
    }

    private void propfind(HttpExchange ex, String path, String body) throws IOException {
        String depth = ex.getRequestHeaders().getFirst("Depth");
        StringBuilder sb = multistatusStart();
        if (path.equals(homePath()) || path.equals(homePath().substring(0, homePath().length() - 1))) {
            sb.append("<d:response><d:href>").append(homePath()).append("</d:href><d:propstat><d:prop>")
                    .append("<d:resourcetype><d:collection/></d:resourcetype><d:displayname>").append(esc(user))
                    .append("</d:displayname></d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
            if (!"0".equals(depth)) {
                for (Map.Entry<String, Collection> e : collections.entrySet()) appendCollection(sb, e.getKey(), e.getValue());
            }
        } else {
            Collection c = collections.get(path.endsWith("/") ? path : path + "/");
            if (c == null) {
                send(ex, 404, "text/plain", null);
                return;
            }
            appendCollection(sb, path.endsWith("/") ? path : path + "/", c);
            if ("1".equals(depth)) {
                for (Map.Entry<String, Resource> r : c.objects.entrySet()) {
                    sb.append("<d:response><d:href>").append(esc(r.getKey())).append("</d:href><d:propstat><d:prop><d:getetag>\"")
                            .append(r.getValue().etag).append("\"</d:getetag></d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
                }
            }
        }
        sendMultistatus(ex, sb);
    }

    private void appendCollection(StringBuilder sb, String href, Collection c) {
        sb.append("<d:response><d:href>").append(esc(href)).append("</d:href><d:propstat><d:prop>")
                .append("<d:resourcetype><d:collection/><c:calendar/></d:resourcetype>")
                .append("<d:displayname>").append(esc(c.displayName)).append("</d:displayname>")
                .append("<cs:getctag>").append(c.ctag()).append("</cs:getctag>")
                .append("<d:sync-token>").append(c.syncToken()).append("</d:sync-token>");
        if (c.color != null) sb.append("<ic:calendar-color>").append(esc(c.color)).append("</ic:calendar-color>");
        sb.append("<c:supported-calendar-component-set><c:comp name=\"").append(c.component)
                .append("\"/></c:supported-calendar-component-set>")
                .append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
    }

    private void report(HttpExchange ex, String path, String body) throws IOException {
        Collection c = collections.get(path.endsWith("/") ? path : path + "/");
        if (c == null) {
            send(ex, 404, "text/plain", null);
            return;
        }
        StringBuilder sb = multistatusStart();
        if (body.contains("sync-collection")) {
            Matcher m = Pattern.compile("sync-token>\\s*[^<]*/(\\d+)\\s*<").matcher(body);
            if (!m.find()) {
                send(ex, 403, "application/xml; charset=utf-8",
                        "<?xml version=\"1.0\"?><d:error xmlns:d=\"DAV:\"><d:valid-sync-token/></d:error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int since = Integer.parseInt(m.group(1));
            for (Map.Entry<String, Resource> r : c.objects.entrySet()) {
                if (r.getValue().version > since) appendObject(sb, r.getKey(), r.getValue());
            }
            for (Map.Entry<String, Integer> t : c.tombstones.entrySet()) {
                if (t.getValue() > since) {
                    sb.append("<d:response><d:href>").append(esc(t.getKey()))
                            .append("</d:href><d:status>HTTP/1.1 404 Not Found</d:status></d:response>");
                }
            }
            sb.append("<d:sync-token>").append(c.syncToken()).append("</d:sync-token>");
        } else {
            Matcher m = Pattern.compile("comp-filter name=\"(VEVENT|VTODO)\"").matcher(body);
            String component = m.find() ? m.group(1) : null;
            for (Map.Entry<String, Resource> r : c.objects.entrySet()) {
                if (component == null || r.getValue().data.contains("BEGIN:" + component)) appendObject(sb, r.getKey(), r.getValue());
            }
        }
        sendMultistatus(ex, sb);
    }

    private void appendObject(StringBuilder sb, String href, Resource r) {
        sb.append("<d:response><d:href>").append(esc(href)).append("</d:href><d:propstat><d:prop><d:getetag>\"")
                .append(r.etag).append("\"</d:getetag><c:calendar-data>").append(esc(r.data))
                .append("</c:calendar-data></d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
    }

    private Resource resource(String path) {
        Collection c = collections.get(collectionOf(path));
        return c == null ? null : c.objects.get(path);
    }

    private void get(HttpExchange ex, String path) throws IOException {
        Resource r = resource(path);
        if (r == null) {
            send(ex, 404, "text/plain", null);
            return;
        }
        ex.getResponseHeaders().set("ETag", "\"" + r.etag + "\"");
        send(ex, 200, "text/calendar; charset=utf-8", r.data.getBytes(StandardCharsets.UTF_8));
    }

    private void put(HttpExchange ex, String path, String body) throws IOException {
        Collection c = collections.get(collectionOf(path));
        if (c == null) {
            send(ex, 409, "text/plain", null);
            return;
        }
        if (!body.contains("BEGIN:VCALENDAR") || !body.contains("BEGIN:" + c.component)) {
            send(ex, 403, "text/plain", "unsupported calendar component".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Resource existing = c.objects.get(path);
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
        if ("*".equals(ifNoneMatch) && existing != null
                || ifMatch != null && (existing == null || !unquote(ifMatch).equals(existing.etag))) {
            send(ex, 412, "text/plain", null);
            return;
        }
        c.version++;
        String etag = nextEtag();
        c.objects.put(path, new Resource(body, etag, c.version));
        c.tombstones.remove(path);
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        send(ex, existing == null ? 201 : 204, null, null);
    }

    private void delete(HttpExchange ex, String path) throws IOException {
        if (collections.containsKey(path)) {
            collections.remove(path);
            send(ex, 204, null, null);
            return;
        }
        Collection c = collections.get(collectionOf(path));
        Resource existing = c == null ? null : c.objects.get(path);
        if (existing == null) {
            send(ex, 404, "text/plain", null);
            return;
        }
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !unquote(ifMatch).equals(existing.etag)) {
            send(ex, 412, "text/plain", null);
            return;
        }
        c.objects.remove(path);
        c.version++;
        c.tombstones.put(path, c.version);
        send(ex, 204, null, null);
    }

    private void mkcalendar(HttpExchange ex, String path, String body) throws IOException {
        String p = path.endsWith("/") ? path : path + "/";
        if (collections.containsKey(p) || !p.startsWith(homePath())) {
            send(ex, 405, "text/plain", null);
            return;
        }
        String name = tag(body, "displayname");
        Matcher comp = Pattern.compile("comp name=\"(VEVENT|VTODO)\"").matcher(body);
        collections.put(p, new Collection(name == null ? p : name, tag(body, "calendar-color"), comp.find() ? comp.group(1) : "VEVENT"));
        send(ex, 201, null, null);
    }

    private void proppatch(HttpExchange ex, String path, String body) throws IOException {
        Collection c = collections.get(path.endsWith("/") ? path : path + "/");
        if (c == null) {
            send(ex, 404, "text/plain", null);
            return;
        }
        String name = tag(body, "displayname");
        String color = tag(body, "calendar-color");
        if (name != null) c.displayName = name;
        if (color != null) c.color = color;
        c.version++;
        StringBuilder sb = multistatusStart();
        sb.append("<d:response><d:href>").append(esc(path)).append("</d:href><d:propstat><d:prop/>")
                .append("<d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
        sendMultistatus(ex, sb);
    }

    /** Text of the first element with this local name (any prefix), unescaped. */
    private static String tag(String xml, String localName) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + localName + "(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?" + localName + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
    }

    private static String unquote(String etag) {
        String s = etag.trim();
        if (s.startsWith("W/")) s = s.substring(2);
        return s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2 ? s.substring(1, s.length() - 1) : s;
    }

    private static StringBuilder multistatusStart() {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<d:multistatus xmlns:d=\"DAV:\" "
                + "xmlns:c=\"urn:ietf:params:xml:ns:caldav\" xmlns:cs=\"http://calendarserver.org/ns/\" "
                + "xmlns:ic=\"http://apple.com/ns/ical/\">");
    }

    private static void sendMultistatus(HttpExchange ex, StringBuilder sb) throws IOException {
        sb.append("</d:multistatus>");
        send(ex, 207, "application/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
