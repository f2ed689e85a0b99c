/*
 * Stand-in for the app's ads service, the server whose base URL LoadMakSekure.MitAdsService()
 * hands out. A small HTTP server on 127.0.0.1, on the port of the environment variable
 * ADS_SERVICE_URL (the same setting the native stand-in reads), answering the form POSTs of
 * MitUtils/AdsGridServiceUtils (GridAdsFetcher, AdsGridDialog, ExitDialogAds):
 *   getad.php (packagename, adtype)                    {"success":1,"data":[{app_name, package_name, app_icon}...]}
 *                                                      from its apps list, {"success":0} when that is empty
 *   updatedownloadcount.php (packagename)              counts per package, answers {"success":1,"count":n}
 *   updatecount.php (frompackagename, clickedpackagename) counts per clicked package, the same answer
 *   icon/<n>.png                                       a small solid-colour PNG, for the list's icons
 * A relative app_icon in the apps list is answered as this server's base URL plus that path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsServiceStandIn {

    /** The apps list beside this file, relative to the project root (the tests' working directory). */
    public static final String DEFAULT_APPS = "stubs/host/standin/ads-apps.json";

    private static final String GET_AD = "getad.php";
    private static final String DOWNLOAD_COUNT = "updatedownloadcount.php";
    private static final String CLICK_COUNT = "updatecount.php";
    private static final int ICON_SIZE = 96;

    private final HttpServer server;
    private final String baseUrl;
    private final JSONArray apps;
    // endpoint -> package -> count; and endpoint -> the form fields of each request, in order
    private final Map<String, Map<String, Integer>> counts = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();

    public static AdsServiceStandIn start() throws IOException {
        return start(DEFAULT_APPS);
    }

    public static AdsServiceStandIn start(String appsJsonPath) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(appsJsonPath)), StandardCharsets.UTF_8);
        try {
            return new AdsServiceStandIn(new JSONArray(json));
        } catch (JSONException e) {
            throw new IOException("bad apps list " + appsJsonPath, e);
        }
    }

    /** A service with no apps to promote: getad.php answers {"success":0}. */
    public static AdsServiceStandIn startEmpty() throws IOException {
        return new AdsServiceStandIn(new JSONArray());
    }

    private AdsServiceStandIn(JSONArray apps) throws IOException {
        baseUrl = System.getenv("ADS_SERVICE_URL");
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("ADS_SERVICE_URL is not set");
        }
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext(URI.create(baseUrl).getPath(), this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * getad.php: requests from that package; updatedownloadcount.php: downloads reported for it;
     * updatecount.php: clicks reported on it.
     */
    public synchronized int count(String endpoint, String pkg) {
        Map<String, Integer> perPackage = counts.get(endpoint);
        Integer n = perPackage == null ? null : perPackage.get(pkg);
        return n == null ? 0 : n;
    }

    /** The form fields of every request the endpoint received, oldest first. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        List<Map<String, String>> list = requests.get(endpoint);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(URI.create(baseUrl).getPath().length());
            if (path.startsWith("icon/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", icon(path.substring(5, path.length() - 4)));
                return;
            }
            Map<String, String> form = readForm(exchange.getRequestBody());
            String answer;
            if (GET_AD.equals(path)) {
                answer = getAd(form);
            } else if (DOWNLOAD_COUNT.equals(path)) {
                answer = addCount(path, form, form.get("packagename"));
            } else if (CLICK_COUNT.equals(path)) {
                answer = addCount(path, form, form.get("frompackagename") == null ? null : form.get("clickedpackagename"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String getAd(Map<String, String> form) throws JSONException {
        String pkg = form.get("packagename");
        record(GET_AD, form, pkg);
        if (pkg == null || form.get("adtype") == null || apps.length() == 0) {
            return new JSONObject().put("success", 0).toString();
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String icon = app.getString("app_icon");
            data.put(new JSONObject()
                    .put("app_name", app.getString("app_name"))
                    .put("package_name", app.getString("package_name"))
                    .put("app_icon", URI.create(icon).isAbsolute() ? icon : baseUrl + icon));
        }
        return new JSONObject().put("success", 1).put("data", data).toString();
    }

    private synchronized String addCount(String endpoint, Map<String, String> form, String pkg) throws JSONException {
        if (pkg == null) {
            record(endpoint, form, null);
            return new JSONObject().put("success", 0).toString();
        }
        int n = record(endpoint, form, pkg);
        return new JSONObject().put("success", 1).put("count", n).toString();
    }

    // Logs the request and counts it for pkg; returns the new count
    private int record(String endpoint, Map<String, String> form, String pkg) {
        List<Map<String, String>> list = requests.get(endpoint);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(endpoint, list);
        }
        list.add(form);
        if (pkg == null) {
            return 0;
        }
        Map<String, Integer> perPackage = counts.get(endpoint);
        if (perPackage == null) {
            perPackage = new HashMap<>();
            counts.put(endpoint, perPackage);
        }
        int n = count(endpoint, pkg) + 1;
        perPackage.put(pkg, n);
        return n;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    // A solid square whose colour follows the icon's name, so neighbouring icons differ
    private static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.abs(name.hashCode()) * 5 % 12) / 12f, 0.7f, 0.85f);
        for (int y = 0; y < ICON_SIZE; y++) {
            for (int x = 0; x < ICON_SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
