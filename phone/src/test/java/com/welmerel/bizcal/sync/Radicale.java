package com.welmerel.bizcal.sync;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Radicale (Debian's package, `apt-get install radicale`), the CalDAV server the CalDAV sync tests run against: started as
 * a process on 127.0.0.1 and a free port, with its own storage folder and one plain-text htpasswd user, so the server
 * itself refuses a wrong password. Without radicale on the PATH the test fails (it is not skipped).
 * The test writes to the server as another CalDAV client would (MKCALENDAR, PUT, DELETE) and reads what it stores.
 */
final class Radicale {

    final String user;
    private final String password;
    private final Path dir;
    private final Process process;
    private final int port;

    Radicale(String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        dir = Files.createTempDirectory("radicale");
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Files.writeString(dir.resolve("users"), user + ":" + password + "\n");
        Files.writeString(dir.resolve("config"), "[server]\nhosts = 127.0.0.1:" + port + "\n"
                + "[auth]\ntype = htpasswd\nhtpasswd_filename = " + dir.resolve("users") + "\nhtpasswd_encryption = plain\ndelay = 0\n"
                + "[rights]\ntype = owner_only\n"
                + "[storage]\nfilesystem_folder = " + dir.resolve("collections") + "\n");
        try {
            process = new ProcessBuilder("radicale", "-C", dir.resolve("config").toString())
                    .redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
        } catch (IOException e) {
            throw new AssertionError("radicale is not installed (apt-get install radicale): " + e.getMessage(), e);
        }
        long until = System.currentTimeMillis() + 20_000;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                break;
            } catch (IOException notYet) {
                if (!process.isAlive() || System.currentTimeMillis() > until) {
                    stop();
                    throw new AssertionError("radicale did not start:\n" + log());
                }
                Thread.sleep(50);
            }
        }
    }

    /** The user's calendar home (also the URL typed into the app's CalDAV login). */
    String homeUrl() {
        return "http://127.0.0.1:" + port + "/" + user + "/";
    }

    /** The server's root address (the login finds the calendar home from it). */
    String rootUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    String log() {
        try {
            return Files.readString(dir.resolve("log"));
        } catch (IOException e) {
            return "";
        }
    }

    void stop() {
        process.destroy();
        try {
            process.waitFor();
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        } catch (Exception ignored) {
            // a leftover temp folder does no harm
        }
    }

    private int send(String method, String path, String contentType, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                        (user + ":" + password).getBytes(StandardCharsets.UTF_8)))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) b.header("Content-Type", contentType);
        // a client (and connection) per request: Radicale may close a kept-alive connection between two requests
        int code = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
        if (code >= 300) throw new AssertionError(method + " " + path + " answered " + code + "\n" + log());
        return code;
    }

    /** Creates a calendar collection for one component (VEVENT or VTODO); returns its path. */
    String addCollection(String id, String displayName, String color, String component) throws Exception {
        String path = "/" + user + "/" + id + "/";
        send("MKCALENDAR", path, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<C:mkcalendar xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:I=\"http://apple.com/ns/ical/\">"
                + "<D:set><D:prop><D:displayname>" + displayName + "</D:displayname><I:calendar-color>" + color
                + "</I:calendar-color><C:supported-calendar-component-set><C:comp name=\"" + component
                + "\"/></C:supported-calendar-component-set></D:prop></D:set></C:mkcalendar>");
        return path;
    }

    void putObject(String collectionPath, String name, String ics) throws Exception {
        send("PUT", collectionPath + name, "text/calendar; charset=utf-8", ics);
    }

    void deleteObject(String collectionPath, String name) throws Exception {
        send("DELETE", collectionPath + name, null, null);
    }

    /** The objects the server stores in a collection: name → iCalendar text. */
    Map<String, String> objects(String collectionPath) throws IOException {
        Map<String, String> objects = new LinkedHashMap<>();
        Path folder = dir.resolve("collections").resolve("collection-root" + collectionPath);
        try (Stream<Path> files = Files.list(folder)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String name = f.getFileName().toString();
                if (Files.isRegularFile(f) && !name.startsWith(".Radicale")) objects.put(name, Files.readString(f));
            }
        }
        return objects;
    }

    /** Every object of the collection as one text (for "contains" checks). */
    String data(String collectionPath) throws IOException {
        return String.join("", objects(collectionPath).values());
    }
}
