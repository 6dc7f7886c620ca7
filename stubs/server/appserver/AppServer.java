// Stand-in for the app's own server (gcm.php, tv_list.php, post_list.php under /api/naverblog/),
// which can't be had here; reached through the JVM proxy setting (-Dhttp.proxyHost/-Dhttp.proxyPort).
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    private static final String API = "/api/naverblog/", JSON = "application/json; charset=utf-8";
    private static final String[] GCM_KEYS = {"web", "web_msg", "type", "key", "keyword", "banner", "banner_img",
        "banner_view", "end_ad", "view", "privacy", "simple", "screen", "showad"};
    private static final String[] ITEM_KEYS = {"logNo", "title", "content", "image", "date", "url"};

    public final Properties settings = new Properties();
    /** Didx -> {Regidx, Cat, SubCat, version} of the device's latest successful registration. */
    private final Map<String, String[]> registrations = new ConcurrentHashMap<>();
    private final List<String[]> tvItems, postItems;
    private HttpServer server;

    private AppServer(Path dir) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve("settings.properties"), UTF_8)) {
            settings.load(r);
        }
        tvItems = loadItems(dir.resolve("tv_list.tsv"));
        postItems = loadItems(dir.resolve("post_list.tsv"));
    }

    public static AppServer start(int port, Path dataDir) throws IOException {
        AppServer app = new AppServer(dataDir);
        app.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        app.server.createContext("/", app::handle);
        app.server.start();
        return app;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, dir);
        System.out.println("AppServer listening on 127.0.0.1:" + app.port());
    }

    private static List<String[]> loadItems(Path file) throws IOException {
        return Files.readAllLines(file, UTF_8).stream().filter(l -> !l.startsWith("#"))
            .map(l -> l.split("\t", -1)).filter(c -> c.length >= 7).toList();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            String reply = null;
            if (method.equals("POST") && path.startsWith(API)) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                reply = switch (path.substring(API.length())) {
                    case "gcm.php" -> gcm(form);
                    case "tv_list.php" -> list(tvItems, form);
                    case "post_list.php" -> list(postItems, form);
                    default -> null;
                };
            }
            String[] p = path.split("/");
            String[] item = p.length == 3 && (method.equals("GET") || method.equals("HEAD"))
                ? find(p[1].equals("post") ? postItems : tvItems, p[2]) : null;
            if (reply != null) {
                send(ex, 200, JSON, reply);
            } else if (item != null && p[1].equals("tv")) {
                ex.getResponseHeaders().set("Location", "http://recipes.example/watch/" + item[1]);
                send(ex, 302, "text/plain", "");
            } else if (item != null && (p[1].equals("watch") || p[1].equals("post"))) {
                String t = html(item[2]);
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + t + "</title></head><body><h1>" + t + "</h1><p>" + html(item[3]) + "</p></body></html>\n");
            } else {
                send(ex, 404, "text/plain", "Not found\n");
            }
        }
    }

    private String gcm(Map<String, String> f) {
        String didx = f.getOrDefault("Didx", ""), regidx = f.getOrDefault("Regidx", "");
        String version = f.getOrDefault("version", "");
        boolean ok = settings.getProperty("package", "").equals(f.get("Package")) && !didx.isEmpty() && !regidx.isEmpty();
        if (ok) {
            registrations.put(didx, new String[] {regidx, f.getOrDefault("Cat", ""), f.getOrDefault("SubCat", ""), version});
        }
        boolean older = compareVersions(version, settings.getProperty("version", "")) < 0;
        StringBuilder sb = new StringBuilder("{\"status\":\"" + (ok ? "SUCESS" : "FAIL") + "\",\"update\":\"" + older + "\"");
        for (String k : GCM_KEYS) {
            sb.append(",\"").append(k).append("\":").append(json(settings.getProperty(k, "")));
        }
        return sb.append("}").toString();
    }

    private static String list(List<String[]> items, Map<String, String> f) {
        String pg = f.getOrDefault("page", "").trim();
        int page = pg.matches("\\d{1,9}") ? Math.max(1, Integer.parseInt(pg)) : 1;
        String keyword = f.getOrDefault("keyword", "");
        List<String[]> hits = items.stream().filter(i -> i[0].equals(keyword)).skip((page - 1) * 10L).limit(10).toList();
        StringJoiner out = new StringJoiner(",", "{\"list\":[", "]}");
        for (String[] item : hits) {
            StringJoiner obj = new StringJoiner(",", "{", "}");
            for (int k = 0; k < ITEM_KEYS.length; k++) {
                obj.add("\"" + ITEM_KEYS[k] + "\":" + json(item[k + 1]));
            }
            out.add(obj.toString());
        }
        return out.toString();
    }

    private static String[] find(List<String[]> items, String logNo) {
        return items.stream().filter(i -> i[1].equals(logNo)).findFirst().orElse(null);
    }

    /** Compares dotted version numbers part by part, numerically ("9.5" < "10.0"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = num(i < x.length ? x[i] : "").compareTo(num(i < y.length ? y[i] : ""));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static BigInteger num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? BigInteger.ZERO : new BigInteger(d);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return form;
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        boolean empty = bytes.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, empty ? -1 : bytes.length);
        if (!empty) {
            ex.getResponseBody().write(bytes);
        }
    }
}
