// Stand-in for the Nominatim geocoder (open.mapquestapi.com/nominatim/v1), which cannot be reached
// from here. A small HTTP server on 127.0.0.1 that answers, also in proxy form
// (GET http://open.mapquestapi.com/nominatim/v1/...), the two calls the app's NominatimGeocoder makes:
// search.php?format=json&...&limit=N&q=NAME (a JSON array of the places named NAME) and
// reverse.php?format=json&...&lat=..&lon=.. (one JSON object, the nearest place). The places come from
// the gazetteer file stubs/standin/nominatim/gazetteer.tsv (real places; read relative to the project
// root). register() adds it to the met.no stand-in's server (standin.metno.MetNoServer), so that one
// proxy port serves both.
package standin.nominatim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.metno.MetNoServer;

/**
 * Loads the gazetteer rows once at registration and answers each request by parsing the query
 * string, then returning either the rows matching a name or the nearest row as Nominatim-style
 * JSON. Unlike the real service, it ignores every other parameter, such as addressdetails, so each
 * result always carries an address object.
 */
public final class NominatimServer {
    private static final String GAZETTEER = "stubs/standin/nominatim/gazetteer.tsv";

    /** Answers /nominatim/v1/search.php and reverse.php on the given server. */
    public static void register(HttpServer server) throws IOException {
        final List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(GAZETTEER), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t", -1));
            }
        }
        server.createContext("/nominatim/v1/", ex -> answer(ex, places));
    }

    private static void answer(HttpExchange ex, List<String[]> places) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String part : (query == null ? "" : query).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/search.php")) {
                body = search(places, q.get("q"), q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 10);
            } else if (path.endsWith("/reverse.php")) {
                body = reverse(places, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            } else {
                status = 404;
                body = "Not found: " + path;
            }
        } catch (Exception e) {
            status = 400;
            body = "Bad request: " + e;
        }
        MetNoServer.reply(ex, status, "application/json; charset=UTF-8", body);
    }

    /** The places whose name is the query's first comma-separated part (case and accents ignored). */
    static String search(List<String[]> places, String name, int limit) {
        // Only rows whose name equals the query's first comma-separated part match, whereas
        // Nominatim also finds places by partial text and by full address.
        String wanted = plain(name == null ? "" : name.split(",")[0]);
        StringBuilder sb = new StringBuilder("[");
        int count = 0;
        for (String[] p : places) {
            if (count < limit && plain(p[0]).equals(wanted)) {
                sb.append(count++ > 0 ? "," : "").append(json(p));
            }
        }
        return sb.append("]").toString();
    }

    /** The place nearest to the point (great-circle distance). */
    static String reverse(List<String[]> places, double lat, double lon) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] p : places) {
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(p[1]));
            double dLon = Math.toRadians(Double.parseDouble(p[2]) - lon);
            double d = Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon)));
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest == null ? "{\"error\":\"Unable to geocode\"}" : json(nearest);
    }

    /** A result as Nominatim gives it with addressdetails=1. */
    private static String json(String[] p) {
        String name = p[0], type = p[3], county = p[4], state = p[5], country = p[6], code = p[7];
        StringBuilder display = new StringBuilder(name);
        for (String part : new String[]{county, state, country}) {
            if (!part.isEmpty() && !part.equals(name)) display.append(", ").append(part);
        }
        StringBuilder address = new StringBuilder();
        if (type.equals("city") || type.equals("town") || type.equals("theme_park")) field(address, type, name);
        field(address, "county", county);
        field(address, "state", state);
        field(address, "country", country);
        field(address, "country_code", code);
        StringBuilder sb = new StringBuilder("{");
        field(sb, "lat", p[1]);
        field(sb, "lon", p[2]);
        field(sb, "display_name", display.toString());
        field(sb, "class", type.equals("administrative") ? "boundary" : "place");
        field(sb, "type", type);
        // Results lack fields the real Nominatim returns, such as place_id, osm_type and
        // boundingbox.
        return sb.append(",\"address\":{").append(address).append("}}").toString();
    }

    private static void field(StringBuilder sb, String key, String value) {
        if (value.isEmpty()) return;
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '{') sb.append(',');
        sb.append('"').append(key).append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }

    private static String plain(String s) {
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
