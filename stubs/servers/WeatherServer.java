/*
 * Stand-in for the weather service WeatherUtil asks (not reachable from tests). Point the app at
 * it with System.setProperty("bizcal.weather.url", server.baseUrl() + "/forecast/").
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET /forecast/{lat},{lng}?units=si&amp;lang=xx answers the weather file of the place from a folder
 * of JSON files ("{lat},{lng}.json", else "default.json"), in the service's form ("currently",
 * "daily.data"). Every request is recorded.
 * <p>
 * A file: {"currently":{"icon":"rain","temperature":12.5,"precipProbability":0.6,"time":1765843200},
 * "daily":{"data":[{"icon":"cloudy","temperatureMin":8,"temperatureMax":14,"precipProbability":0.4,
 * "time":1765843200}, ... eight days, today first]}} (degrees Celsius; the app shows the forecast
 * only with eight days).
 */
public class WeatherServer extends StubServer {
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public WeatherServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The paths with query asked for so far. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith("/forecast/")) {
            send(exchange, 404, "text/plain", null);
            return;
        }
        String place = decode(path.substring("/forecast/".length())).replace(" ", "");
        if (!place.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?")) {
            sendJson(exchange, 400, "{\"error\":\"The given location is invalid.\"}");
            return;
        }
        File file = new File(dataDir, place + ".json");
        if (!file.isFile()) {
            file = new File(dataDir, "default.json");
        }
        if (!file.isFile()) {
            sendJson(exchange, 404, "{\"error\":\"No weather for " + place + "\"}");
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
    }
}
