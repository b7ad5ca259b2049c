// Stand-in for the weather service that the SmallWeather widget asks (the real one can't be had).
// It keeps the observations reported to it for one city and answers the fields WeatherTask reads:
// city, data[0].{wea_img, wea, tem (latest), tem1 (today's high), tem2 (today's low)}.
// Point the app at it with -Dgardelia.weather=<url()>; report with observe(...) or
// POST /observe {"wea_img","wea","tem"}.
package stubweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Observations from observe or POST /observe are kept in memory, each stamped with the current
 * Asia/Shanghai date. Every request to /api rebuilds today's entry from the observations with
 * today's date: the last one added supplies wea_img, wea and tem, and the highest and lowest tem
 * become tem1 and tem2, all as strings. With no observation for today, the reply holds only city
 * and errmsg.
 */
public final class WeatherStub {
    private final HttpServer http;
    private final String city;
    private final List<JSONObject> observations = new ArrayList<>();

    private WeatherStub(int port, String city) throws IOException {
        this.city = city;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/api", this::answer);
        http.createContext("/observe", this::report);
        http.start();
    }

    public static WeatherStub start(int port, String city) throws IOException {
        return new WeatherStub(port, city);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public synchronized void observe(String weaImg, String wea, int tem) throws Exception {
        observations.add(new JSONObject().put("wea_img", weaImg).put("wea", wea).put("tem", tem)
                .put("day", LocalDate.now(ZoneId.of("Asia/Shanghai")).toString()));
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WeatherStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? args[1] : "北京");
        System.out.println("weather url: " + s.url());
    }

    private synchronized JSONObject today() throws Exception {
        String day = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
        JSONObject latest = null;
        int high = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
        for (JSONObject o : observations) {
            if (!o.getString("day").equals(day)) continue;
            latest = o;
            high = Math.max(high, o.getInt("tem"));
            low = Math.min(low, o.getInt("tem"));
        }
        JSONObject reply = new JSONObject().put("city", city);
        if (latest == null) return reply.put("errmsg", "暂无今日观测");
        return reply.put("data", new JSONArray().put(new JSONObject().put("wea_img", latest.getString("wea_img"))
                .put("wea", latest.getString("wea")).put("tem", "" + latest.getInt("tem")).put("tem1", "" + high).put("tem2", "" + low)));
    }

    private void answer(HttpExchange ex) throws IOException {
        try {
            send(ex, 200, today().toString());
        } catch (Exception e) {
            send(ex, 500, "{}");
        }
    }

    private void report(HttpExchange ex) throws IOException {
        try {
            JSONObject o = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            observe(o.getString("wea_img"), o.getString("wea"), o.getInt("tem"));
            send(ex, 200, "{\"ok\":true}");
        } catch (Exception e) {
            send(ex, 400, "{\"ok\":false}");
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
