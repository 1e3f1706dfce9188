/*
 * Stand-in for the weather service the app talks to (city search, nearby search, forecast, update
 * check, radar tiles): a plain HTTP server on 127.0.0.1 (JDK HttpServer) that answers from the data
 * files in a folder given at its start (stubs/data: cities.tsv, forecast.tsv, version.txt).
 * Requests reach it through HostRedirect: the path starts with the host the app named.
 * Start alone: java -cp target/classes standin.WeatherServer stubs/data 8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class WeatherServer {

    private final List<String[]> cities = new ArrayList<>();
    private final Map<String, String[]> weather = new HashMap<>();
    private final String version;
    private HttpServer server;

    public WeatherServer(File dataDir) throws IOException {
        for (String[] row : rows(new File(dataDir, "cities.tsv"))) cities.add(row);
        for (String[] row : rows(new File(dataDir, "forecast.tsv"))) weather.put(row[0], row);
        version = rows(new File(dataDir, "version.txt")).get(0)[0];
    }

    private static List<String[]> rows(File file) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) list.add(line.split("\t"));
        }
        return list;
    }

    /** Starts on 127.0.0.1 at the port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.endsWith("/local_search.php")) {
            body = search(query.get("city")).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/local_geo.php")) {
            body = nearby(query).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/forecast.php")) {
            body = forecast(query.get("city"), !"0".equals(query.get("alerts")), System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/version.php")) {
            body = ("{\"Actual version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.matches(".*/tiles/android/[a-z]+/\\d+/\\d+/\\d+\\.png")) {
            String[] p = path.substring(path.indexOf("/tiles/android/") + 15).replace(".png", "").split("/");
            body = tile(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
            type = "image/png";
        } else {
            status = 404;
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Cities whose name starts with the query (any case), most populous first. */
    String search(String name) {
        if (name == null || name.trim().isEmpty()) return "{\"error\":\"no city given\"}";
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] c : cities) if (c[1].toLowerCase(Locale.ROOT).startsWith(wanted)) found.add(c);
        found.sort((a, b) -> Long.compare(Long.parseLong(b[5]), Long.parseLong(a[5])));
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (int i = 0; i < found.size(); i++) sb.append(i > 0 ? "," : "").append(city(found.get(i), null));
        return sb.append("]}").toString();
    }

    /** The cities nearest the position (only the nearest with single=true), with their distance in km. */
    String nearby(Map<String, String> query) {
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("latitude"));
            lon = Double.parseDouble(query.get("longitude"));
        } catch (RuntimeException e) {
            return "{\"error\":\"bad position\"}";
        }
        List<double[]> order = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            String[] c = cities.get(i);
            order.add(new double[] {km(lat, lon, Double.parseDouble(c[6]), Double.parseDouble(c[7])), i});
        }
        order.sort((a, b) -> Double.compare(a[0], b[0]));
        int count = "true".equals(query.get("single")) ? 1 : Math.min(10, order.size());
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (int i = 0; i < count; i++) {
            sb.append(i > 0 ? "," : "").append(city(cities.get((int) order.get(i)[1]), String.format(Locale.ROOT, "%.1f", order.get(i)[0])));
        }
        return sb.append("]}").toString();
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static String city(String[] c, String distance) {
        return "{" + pair("city_id", c[0]) + "," + pair("localized_name", c[1]) + "," + pair("country_code", c[2]) + ","
                + pair("localized_country", c[3]) + "," + pair("localized_region", c[4]) + "," + pair("population", c[5]) + ","
                + pair("latitude", c[6]) + "," + pair("longitude", c[7]) + (distance == null ? "" : "," + pair("distance", distance)) + "}";
    }

    private static String pair(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private String[] cityRow(String id) {
        for (String[] c : cities) if (c[0].equals(id)) return c;
        return null;
    }

    /**
     * The forecast for a city at the given moment: current conditions, 48 hours and 15 days laid
     * out from now in the city's own offset, following its daily temperature swing; alerts when
     * asked for (alerts=1) and the data has one.
     */
    String forecast(String id, boolean alerts, long now) {
        String[] c = id == null ? null : cityRow(id);
        String[] w = id == null ? null : weather.get(id);
        if (c == null || w == null) return "{\"error\":\"unknown city\"}";
        String offset = c[8];
        int offsetMinutes = (offset.charAt(0) == '-' ? -1 : 1)
                * (Integer.parseInt(offset.substring(1, 3)) * 60 + Integer.parseInt(offset.substring(3, 5)));
        TimeZone zone = TimeZone.getTimeZone("GMT" + offset.substring(0, 3) + ":" + offset.substring(3, 5));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        iso.setTimeZone(zone);
        SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.US);
        day.setTimeZone(zone);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        double base = Double.parseDouble(w[1]), swing = Double.parseDouble(w[2]);
        int localHour = (int) (((now / 60000 + offsetMinutes) / 60) % 24);
        StringBuilder sb = new StringBuilder("{");
        sb.append(pair("reporting_city", c[1])).append(",").append(pair("reporting_state", c[4])).append(",")
          .append(pair("reporting_country", c[3])).append(",").append(pair("local_time_offset", offset)).append(",")
          .append(pair("server_time", utc.format(new Date(now)))).append(",\"current\":{")
          .append(conditions(w, temp(base, swing, localHour), localHour)).append(",")
          .append(pair("sky", w[12])).append(",").append(pair("temp", base < 40 ? "Cold" : base < 60 ? "Cool" : base < 75 ? "Mild" : "Warm")).append(",")
          .append(pair("precip", w[9] + "% chance of precipitation")).append(",").append(pair("air", "Air quality good")).append(",").append(pair("elevation", "30")).append("},\"hourly_48\":[");
        long hourStart = now - now % 3600000;
        for (int h = 0; h < 48; h++) {
            Date at = new Date(hourStart + h * 3600000L);
            int hour = (localHour + h) % 24;
            sb.append(h > 0 ? "," : "").append("{").append(pair("iso8601", iso.format(at) + offset)).append(",")
              .append(pair("day_of_week", day.format(at))).append(",").append(pair("segment", segment(hour))).append(",")
              .append(conditions(w, temp(base, swing, hour), hour)).append(",").append(pair("air", "Good")).append("}");
        }
        sb.append("],\"daily_15\":[");
        for (int d = 0; d < 15; d++) {
            Date at = new Date(now + d * 86400000L);
            double drift = 3 * Math.sin(d * 0.9 + base);
            sb.append(d > 0 ? "," : "").append("{").append(pair("iso8601", iso.format(at).substring(0, 11) + "07:00:00" + offset)).append(",")
              .append(pair("day_of_week", day.format(at))).append(",")
              .append(pair("high_temp", String.valueOf(Math.round(base + swing / 2 + drift)))).append(",")
              .append(pair("low_temp", String.valueOf(Math.round(base - swing / 2 + drift)))).append(",")
              .append(conditions(w, Math.round(base + drift), 13)).append(",")
              .append(pair("rainfall", Integer.parseInt(w[9]) > 30 ? "0.2" : "0")).append(",").append(pair("snowfall", "0")).append(",")
              .append(pair("description_temp", w[12])).append("}");
        }
        sb.append("]");
        if (alerts && w.length > 13 && !"-".equals(w[13])) {
            String[] alert = w[13].split("\\|");
            String issued = iso.format(new Date(now - 3600000)) + offset;
            String until = iso.format(new Date(now + 86400000)) + offset;
            sb.append(",\"alerts\":[{").append(pair("issued_by", alert[0])).append(",").append(pair("issuing_time", issued)).append(",")
              .append(pair("broadcast_time", issued)).append(",").append(pair("valid_until", until)).append(",")
              .append(pair("description", alert[1])).append(",").append(pair("message", alert[2])).append("}]");
        }
        return sb.append("}").toString();
    }

    /** Coldest at 5 h, warmest at 15 h. */
    private static long temp(double base, double swing, int hour) {
        return Math.round(base + swing / 2 * Math.cos((hour - 15) * Math.PI / 12));
    }

    private static String segment(int hour) {
        return hour < 6 ? "night" : hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";
    }

    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private static String conditions(String[] w, long temperature, int hour) {
        int humidity = Integer.parseInt(w[3]);
        long dewPoint = Math.round(temperature - (100 - humidity) * 9 / 25.0);
        String dir = COMPASS[(int) Math.round(Double.parseDouble(w[5]) / 45) % 8];
        boolean night = hour < 6 || hour >= 18;
        return pair("temperature", String.valueOf(temperature)) + "," + pair("comfort", String.valueOf(temperature - Integer.parseInt(w[4]) / 4)) + ","
                + pair("humidity", w[3]) + "," + pair("dew_point", String.valueOf(dewPoint)) + "," + pair("wind_speed", w[4]) + ","
                + pair("wind_dir", w[5]) + "," + pair("wind_short", dir) + "," + pair("wind_long", dir + " at " + w[4] + " mph") + ","
                + pair("visibility", w[6]) + "," + pair("baro_pressure", w[7]) + "," + pair("elevation_pressure", w[7]) + ","
                + pair("uv_index", night ? "0" : w[8]) + "," + pair("uv", night ? "Low" : Integer.parseInt(w[8]) > 5 ? "High" : "Moderate") + ","
                + pair("geomag", "2") + "," + pair("air_quality", "1") + "," + pair("precip_prob", w[9]) + ","
                + pair("icon_name", night ? w[11] : w[10]) + "," + pair("description", w[12]);
    }

    /**
     * A 256x256 radar tile of a layer: each pixel's value is the data of the cities weighted by
     * their distance from the pixel's position (inverse distance), coloured by layer.
     */
    byte[] tile(String layer, int z, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        double n = Math.pow(2, z);
        for (int py = 0; py < 256; py += 4) {
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + py / 256.0) / n))));
            for (int px = 0; px < 256; px += 4) {
                double lon = (x + px / 256.0) / n * 360 - 180;
                double sum = 0, weights = 0;
                for (String[] c : cities) {
                    String[] w = weather.get(c[0]);
                    if (w == null) continue;
                    double weight = 1 / Math.pow(km(lat, lon, Double.parseDouble(c[6]), Double.parseDouble(c[7])) + 50, 2);
                    sum += weight * layerValue(layer, w);
                    weights += weight;
                }
                int argb = colour(layer, weights == 0 ? 0 : sum / weights);
                for (int dy = 0; dy < 4; dy++) for (int dx = 0; dx < 4; dx++) image.setRGB(px + dx, py + dy, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The layer's value scaled to 0..1. */
    private static double layerValue(String layer, String[] w) {
        switch (layer) {
            case "temp": return (Double.parseDouble(w[1]) + 20) / 120;
            case "wind": return Double.parseDouble(w[4]) / 40;
            case "pressure": return (Double.parseDouble(w[7]) - 29) / 2;
            case "precipitation": return Double.parseDouble(w[9]) / 100;
            default: return (Double.parseDouble(w[3]) - 30) / 70; // clouds: humidity
        }
    }

    private static int colour(String layer, double v) {
        int level = (int) (Math.max(0, Math.min(1, v)) * 255);
        switch (layer) {
            case "temp": return 0xA0000000 | level << 16 | (255 - level);
            case "wind": return 0x90000000 | level << 8 | level;
            case "pressure": return 0x80000000 | level << 16 | level << 8;
            case "precipitation": return (level / 2) << 24 | 0x2060FF;
            default: return (level / 2) << 24 | 0xFFFFFF;
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(new File(args.length > 0 ? args[0] : "stubs/data"));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("weather stand-in on 127.0.0.1:" + port);
    }
}
