/*
 * Stand-in for the host the emoticon packs are downloaded from (downloads.example/files/emoticons,
 * not reachable from tests). Point the app at it with
 * System.setProperty("bizcal.emoticons.url", server.baseUrl() + "/files/emoticons/").
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET and HEAD /files/emoticons/{pack}.zip answer with a zip of the files in the folder {pack}
 * (e.g. emoticons_basic/, emoticons_extra/: one small image a file, "emoticon_smiley_1.png"; the app
 * stores it without its ending), with Last-Modified (the newest file's time); a missing
 * folder is 404.
 */
public class EmoticonServer extends StubServer {
    private final File dataDir;

    public EmoticonServer(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = decode(exchange.getRequestURI().getRawPath());
        String prefix = "/files/emoticons/";
        File[] files = null;
        if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith(prefix)
                && path.endsWith(".zip") && !path.contains("..")) {
            File pack = new File(dataDir, path.substring(prefix.length(), path.length() - ".zip".length()));
            files = pack.listFiles(File::isFile);
        }
        if (files == null) {
            send(exchange, 404, "text/html", null);
            return;
        }
        Arrays.sort(files);
        long newest = 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                newest = Math.max(newest, file.lastModified());
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(newest)));
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }
}
