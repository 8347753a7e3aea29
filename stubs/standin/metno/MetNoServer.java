// Stand-in for the met.no weather API (api.met.no), which cannot be reached from here. A small HTTP
// server on 127.0.0.1 that answers, also in proxy form (GET http://api.met.no/...), the two calls
// the app makes: locationforecast 1.9 (?lat=..;lon=..) and sunrise 1.0 (?lat=..;lon=..;from=..;to=..),
// in the XML the app's ForecastXmlHandler and AstroDataHandler read. Every value is computed from
// the request: the forecast from position and time, the sun from the solar position, the moon from
// the date. Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// It also serves the Nominatim stand-in (standin.nominatim.NominatimServer), run from the project root.
// Start: java -cp target/classes standin.metno.MetNoServer [port]   (default port 8081)
package standin.metno;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class MetNoServer {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    private static final double SYNODIC_MONTH = 29.530588853;
    private static final long NEW_MOON_2000 = 947182440000L; // 2000-01-06T18:14Z
    private static final String[] PHASES = {"New moon", "Waxing crescent", "First quarter", "Waxing gibbous",
            "Full moon", "Waning gibbous", "Third quarter", "Waning crescent"};

    private final HttpServer server;

    /** Listens on 127.0.0.1:port; port 0 picks a free one (see getPort). */
    public MetNoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weatherapi/locationforecast/1.9/", ex -> answer(ex, true));
        server.createContext("/weatherapi/sunrise/1.0/", ex -> answer(ex, false));
        // The Nominatim stand-in answers on the same port, so one proxy setting serves the whole app.
        standin.nominatim.NominatimServer.register(server);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MetNoServer s = new MetNoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("met.no stand-in on 127.0.0.1:" + s.getPort());
    }

    private static void answer(HttpExchange ex, boolean forecast) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String part : (query == null ? "" : query).split("[;&]")) {
                int eq = part.indexOf('=');
                if (eq > 0) q.put(part.substring(0, eq), part.substring(eq + 1));
            }
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            body = forecast ? forecastXml(lat, lon, System.currentTimeMillis())
                    : astroXml(lat, lon, day().parse(q.get("from")).getTime(), day().parse(q.get("to")).getTime());
        } catch (Exception e) {
            status = 400;
            body = "Bad request: " + e;
        }
        reply(ex, status, "text/xml; charset=utf-8", body);
    }

    /** Sends the body, of the given type when the status is 200, else as plain text. */
    public static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? type : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Hourly values for 60 h, then 6-hourly up to 228 h, from the current hour. */
    static String forecastXml(double lat, double lon, long now) {
        long h0 = now - now % HOUR;
        long run = now - now % (6 * HOUR);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata created=\"")
                .append(iso(now)).append("\">\n<meta>\n");
        sb.append(String.format(Locale.US, "<model name=\"LOCAL\" termin=\"%s\" nextrun=\"%s\" from=\"%s\" to=\"%s\"/>\n",
                iso(run), iso(run + 6 * HOUR), iso(h0), iso(h0 + 60 * HOUR)));
        sb.append(String.format(Locale.US, "<model name=\"EPS\" termin=\"%s\" nextrun=\"%s\" from=\"%s\" to=\"%s\"/>\n",
                iso(run - run % (12 * HOUR)), iso(run - run % (12 * HOUR) + 12 * HOUR), iso(h0 + 66 * HOUR), iso(h0 + 228 * HOUR)));
        sb.append("</meta>\n<product class=\"pointData\">\n");
        for (int h = 0; h <= 228; h += h < 60 ? 1 : 6) {
            long t = h0 + h * HOUR;
            int span = h <= 60 ? 1 : 6;
            double temp = temperature(lat, lon, t);
            // Cloud, wind, humidity and temperature are fixed sine waves of time and position, so
            // one place and hour always give the same values, whereas met.no serves model
            // forecasts that change from run to run.
            double cloud = clamp(50 + 55 * Math.sin(t / (17.0 * HOUR) + lon / 9));
            double precip = cloud > 75 ? Math.round((cloud - 75) * span) / 10.0 : 0;
            int symbol = cloud < 15 ? 1 : cloud < 40 ? 2 : cloud < 70 ? 3 : precip <= 0 ? 4 : temp < 0 ? 13 : 9;
            // Altitude is always 0 here, whereas met.no gives the height of the point.
            sb.append(String.format(Locale.US, "<time datatype=\"forecast\" from=\"%1$s\" to=\"%1$s\">\n"
                            + "<location altitude=\"0\" latitude=\"%2$.4f\" longitude=\"%3$.4f\">\n"
                            + "<temperature id=\"TTT\" unit=\"celsius\" value=\"%4$.1f\"/>\n"
                            + "<windSpeed id=\"ff\" mps=\"%5$.1f\"/>\n"
                            + "<humidity value=\"%6$.1f\" unit=\"percent\"/>\n"
                            + "<cloudiness id=\"NN\" percent=\"%7$.1f\"/>\n</location>\n</time>\n",
                    iso(t), lat, lon, temp, 1 + 4 * (1 + Math.sin(t / (11.0 * HOUR) + lon / 10)),
                    clamp(65 + 25 * Math.sin(t / (13.0 * HOUR) + lat / 7)), cloud));
            sb.append(String.format(Locale.US, "<time datatype=\"forecast\" from=\"%1$s\" to=\"%2$s\">\n"
                            + "<location altitude=\"0\" latitude=\"%3$.4f\" longitude=\"%4$.4f\">\n"
                            + "<precipitation unit=\"mm\" value=\"%5$.1f\"/>\n"
                            + "<symbol id=\"S\" number=\"%6$d\"/>\n</location>\n</time>\n",
                    iso(t - span * HOUR), iso(t), lat, lon, precip, symbol));
        }
        return sb.append("</product>\n</weatherdata>\n").toString();
    }

    /** Colder towards the poles and in the local winter, warmest at 15:00 solar time. */
    static double temperature(double lat, double lon, long t) {
        double dayOfYear = (t % (365.2422 * DAY)) / DAY;
        double solarHour = ((t % DAY) / (double) HOUR + lon / 15 + 48) % 24;
        return 27 - 0.45 * Math.abs(lat)
                - Math.signum(lat) * Math.abs(lat) / 6 * Math.cos(2 * Math.PI * (dayOfYear - 15) / 365.2422)
                + 4 * Math.sin(2 * Math.PI * (solarHour - 9) / 24) + 2 * Math.sin(t / (37.0 * HOUR) + lat);
    }

    /** One time element per day from..to (inclusive, UTC days). */
    static String astroXml(double lat, double lon, long from, long to) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<astrodata>\n"
                + "<meta licenseurl=\"http://api.met.no/license_data.html\"/>\n");
        for (long d = from; d <= to; d += DAY) {
            // NOAA solar position: equation of time (minutes) and declination (radians).
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(d);
            double g = 2 * Math.PI / 365 * (c.get(Calendar.DAY_OF_YEAR) - 1);
            double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                    - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
            double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                    + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
            double phi = Math.toRadians(lat);
            double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl);
            double noon = 720 - 4 * lon - eqTime; // solar noon, UTC minutes of day d
            String sun;
            if (cosHa > 1) {
                sun = "<sun never_rise=\"true\"/>";
            } else if (cosHa < -1) {
                sun = "<sun never_set=\"true\"/>";
            } else {
                double ha = Math.toDegrees(Math.acos(cosHa));
                sun = "<sun rise=\"" + iso(d + minutes(noon - 4 * ha)) + "\" set=\"" + iso(d + minutes(noon + 4 * ha)) + "\"/>";
            }
            // Moon age from a known new moon; it rises about age/29.5 of a day after the sun.
            double age = (((d + DAY / 2 - NEW_MOON_2000) / (double) DAY) % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH;
            // Phase and moon times follow only the mean synodic month counted from one new moon,
            // not the moon's real motion that met.no computes from; at age 14.77 days, half a
            // month, floor(4 + 0.5) = 4 gives Full moon.
            String phase = PHASES[(int) Math.floor(age / SYNODIC_MONTH * 8 + 0.5) % 8];
            // Moonrise is solar noon minus 6 h plus the age's share of a day, so at half a month
            // it falls at noon plus 6 h, wrapped into 0..1440 minutes of the same UTC date.
            double rise = ((noon - 360 + age / SYNODIC_MONTH * 1440) % 1440 + 1440) % 1440;
            // Moonset is always 745 minutes after moonrise, wrapped into the same UTC date, so it
            // can come before the rise, whereas met.no computes the set on its own.
            sb.append("<time date=\"").append(day().format(d)).append("\">\n")
                    .append(String.format(Locale.US, "<location latitude=\"%.4f\" longitude=\"%.4f\">\n", lat, lon))
                    .append(sun).append("\n<moon phase=\"").append(phase).append("\" rise=\"").append(iso(d + minutes(rise)))
                    .append("\" set=\"").append(iso(d + minutes((rise + 745) % 1440))).append("\"/>\n</location>\n</time>\n");
        }
        return sb.append("</astrodata>\n").toString();
    }

    private static long minutes(double m) {
        return Math.round(m * 60) * 1000L;
    }

    private static double clamp(double percent) {
        return Math.max(0, Math.min(100, percent));
    }

    private static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }

    private static SimpleDateFormat day() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
