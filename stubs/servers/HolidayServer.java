/*
 * Stand-in for the host the public and school holiday files are downloaded from (not reachable
 * from tests). Point the app at it with System.setProperty("bizcal.holidays.url", server.baseUrl() + "/files/").
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * GET and HEAD /files/{public_holidays|school_holidays}/{country}/{file}.txt serve the text files of
 * a folder laid out the same way ("text/plain", with Last-Modified); anything else is 404.
 * <p>
 * The app asks for {country}/{file}_public-holidays.txt (lines "Title,dd.MM.yyyy") or
 * {country}/{file}_schoolholidays.txt (lines "Title,dd.MM.yyyy,dd.MM.yyyy"); where such a file is
 * missing it reads {country}/{file}_regions.txt (one region name a line) and asks again for
 * {country}/{file}_{region}_....txt. Public holidays go by three-letter country code, school holidays by
 * two-letter: public_holidays/deu/deu_public-holidays.txt, school_holidays/de/de_schoolholidays.txt.
 */
public class HolidayServer extends StubServer {
    private final File dataDir;

    public HolidayServer(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = decode(exchange.getRequestURI().getRawPath());
        if (!("GET".equals(method) || "HEAD".equals(method)) || !path.startsWith("/files/")
                || path.contains("..") || !path.endsWith(".txt")) {
            send(exchange, 404, "text/html", null);
            return;
        }
        File file = new File(dataDir, path.substring("/files/".length()));
        if (!file.isFile()) {
            send(exchange, 404, "text/html", null);
            return;
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
        // exactly "text/plain": the app takes only that as a holidays file
        send(exchange, 200, "text/plain", Files.readAllBytes(file.toPath()));
    }
}
