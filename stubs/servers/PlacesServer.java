/*
 * Stand-in for the place search hosts the location field asks (Google Places autocomplete, TomTom search, MapTiler
 * geocoding; not reachable from tests). Point the app at it with
 * System.setProperty("bizcal.places.url", server.baseUrl() + "/").
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * POST /places {"name":"Café Einstein","address":"Unter den Linden 42, 10117 Berlin","lat":52.517,"lon":13.389,
 * "kind":"poi"} stores a place (kind: poi, street or locality; a street or locality has no name). The searches answer
 * from the stored places whose text ("name, address") holds every word of the query, case ignored, each in its
 * service's form:
 * <ul>
 * <li>GET /maps/api/place/autocomplete/json?input=..: {"status","predictions":[{"description","place_id","types"}]}</li>
 * <li>GET /search/2/search/{query}.json?lat=..&amp;lon=..&amp;limit=..&amp;idxSet=Str,POI,Geo: {"results":[{"type",
 * "score","dist","position":{"lat","lon"},"address":{"freeformAddress"},"poi":{"name"}}]}, nearest first when lat/lon
 * are given (dist in metres)</li>
 * <li>GET /geocoding/{query}.json?types=address,poi,locality&amp;proximity=lon,lat&amp;limit=..: a GeoJSON
 * FeatureCollection of {"id","text","place_name","place_type","center":[lon,lat]}</li>
 * </ul>
 */
public class PlacesServer extends StubServer {
    private final List<JSONObject> places = new ArrayList<>();

    /**
     * The real Google, TomTom and MapTiler endpoints reject requests without a valid API key, but
     * this stub ignores any key parameter and answers every request.
     */
    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/places")) {
                JSONObject place = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
                synchronized (places) {
                    place.put("id", "place-" + (places.size() + 1));
                    places.add(place);
                }
                sendJson(exchange, 201, place.toString());
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                // Google's autocomplete also weighs location, radius, language and session token,
                // but this stub reads only input and matches whole query words anywhere in "name,
                // address".
                sendJson(exchange, 200, google(query.get("input")).toString());
            } else if (path.startsWith("/search/2/search/") && path.endsWith(".json")) {
                sendJson(exchange, 200, tomTom(path.substring("/search/2/search/".length(), path.length() - 5), query).toString());
            } else if (path.startsWith("/geocoding/") && path.endsWith(".json")) {
                sendJson(exchange, 200, mapTiler(path.substring("/geocoding/".length(), path.length() - 5), query).toString());
            } else {
                send(exchange, 404, "text/plain", null);
            }
        } catch (JSONException e) {
            sendJson(exchange, 400, JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    private JSONObject google(String input) throws JSONException {
        JSONArray predictions = new JSONArray();
        for (JSONObject place : matching(input, null)) {
            String kind = place.optString("kind");
            List<String> types = kind.equals("poi") ? Arrays.asList("establishment", "point_of_interest")
                    : kind.equals("street") ? Arrays.asList("route") : Arrays.asList("locality", "political");
            predictions.put(new JSONObject().put("description", text(place)).put("place_id", place.getString("id"))
                    .put("types", new JSONArray(types)));
        }
        return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
    }

    private JSONObject tomTom(String search, Map<String, String> query) throws JSONException {
        String idxSet = query.getOrDefault("idxSet", "Str,POI,Geo");
        List<String> kinds = new ArrayList<>();
        if (idxSet.contains("Str")) kinds.add("street");
        if (idxSet.contains("POI")) kinds.add("poi");
        if (idxSet.contains("Geo")) kinds.add("locality");
        double[] from = point(query.get("lat"), query.get("lon"));
        List<JSONObject> found = nearestFirst(matching(search, kinds), from);
        JSONArray results = new JSONArray();
        for (JSONObject place : limit(found, query.get("limit"))) {
            String kind = place.getString("kind");
            // TomTom sends score and dist as JSON numbers, but this stub sends them as strings.
            // Its score is only the query length divided by the place text length, capped at 1, so
            // "Berlin" against a 43-character text gives about 0.14.
            JSONObject result = new JSONObject()
                    .put("type", kind.equals("poi") ? "POI" : kind.equals("street") ? "Street" : "Geography")
                    .put("score", String.valueOf(score(search, place)))
                    .put("position", new JSONObject().put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon")))
                    .put("address", new JSONObject().put("freeformAddress", place.getString("address")));
            if (from != null) result.put("dist", String.valueOf(metres(from, place)));
            if (kind.equals("poi")) result.put("poi", new JSONObject().put("name", place.getString("name")));
            results.put(result);
        }
        return new JSONObject().put("results", results);
    }

    private JSONObject mapTiler(String search, Map<String, String> query) throws JSONException {
        String types = query.getOrDefault("types", "address,poi,locality");
        List<String> kinds = new ArrayList<>();
        if (types.contains("address")) kinds.add("street");
        if (types.contains("poi")) kinds.add("poi");
        if (types.contains("locality")) kinds.add("locality");
        String[] proximity = query.getOrDefault("proximity", "").split(",");
        double[] from = proximity.length == 2 ? point(proximity[1], proximity[0]) : null;
        JSONArray features = new JSONArray();
        for (JSONObject place : limit(nearestFirst(matching(search, kinds), from), query.get("limit"))) {
            String kind = place.getString("kind");
            features.put(new JSONObject().put("type", "Feature").put("id", place.getString("id"))
                    .put("text", place.optString("name", place.getString("address"))).put("place_name", text(place))
                    .put("place_type", new JSONArray().put(kind.equals("street") ? "address" : kind))
                    .put("center", new JSONArray().put(place.getDouble("lon")).put(place.getDouble("lat"))));
        }
        return new JSONObject().put("type", "FeatureCollection").put("features", features);
    }

    /** The stored places of the kinds (null: all) whose text holds every word of the query. */
    private List<JSONObject> matching(String search, List<String> kinds) {
        List<JSONObject> found = new ArrayList<>();
        if (search == null || search.trim().isEmpty()) return found;
        String[] words = search.toLowerCase(Locale.ROOT).trim().split("\\s+");
        synchronized (places) {
            for (JSONObject place : places) {
                String text = text(place).toLowerCase(Locale.ROOT);
                boolean all = kinds == null || kinds.contains(place.optString("kind"));
                for (String word : words) all &= text.contains(word);
                if (all) found.add(place);
            }
        }
        return found;
    }

    private static String text(JSONObject place) {
        String name = place.optString("name");
        return name.isEmpty() ? place.optString("address") : name + ", " + place.optString("address");
    }

    /** How much of the place's text the query covers, 0 to 1. */
    private static double score(String search, JSONObject place) {
        return Math.min(1.0, (double) search.length() / Math.max(1, text(place).length()));
    }

    private static List<JSONObject> nearestFirst(List<JSONObject> found, double[] from) {
        if (from != null) found.sort(Comparator.comparingDouble(place -> metres(from, place)));
        return found;
    }

    private static List<JSONObject> limit(List<JSONObject> found, String limit) {
        try {
            return limit == null ? found : found.subList(0, Math.min(found.size(), Integer.parseInt(limit)));
        } catch (NumberFormatException e) {
            return found;
        }
    }

    private static double[] point(String lat, String lon) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lon)};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    private static long metres(double[] from, JSONObject place) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(place.optDouble("lat"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(place.optDouble("lon") - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
