// Stand-in for the analytics server (startup report, event and error reports), the update download server and the MAM
// authorization server: one HTTP server on 127.0.0.1 that records every request it is sent. The startup report is answered
// with the server-side configuration in a JSON file (system property analytics.config, read per request; default
// stubs/analytics-config.json); /download/<name> serves the file <name> beside that file (with Range); the MAM
// authorization is always refused.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AnalyticsServer {
    private static final List<String> received = new ArrayList<String>();
    private static HttpServer server;
    private static final String[] ANSWER_KEYS = {"status", "info", "closeHints", "reportMethod", "pushMes",
            "mySpaceStatus", "mySpaceMoreApp", "widgetStatus", "widgetAdStatus", "appParam", "eraseData", "newAppUrl"};

    public static synchronized void start(int port) throws IOException {
        synchronized (received) {
            received.clear();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Every request so far: "METHOD path\nbody". */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    private static void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (received) {
            received.add(exchange.getRequestMethod() + " " + path + "\n" + new String(body, StandardCharsets.UTF_8));
        }
        File config = new File(System.getProperty("analytics.config", "stubs/analytics-config.json")).getAbsoluteFile();
        int code = 200;
        byte[] out;
        if (path.startsWith("/widgetStartup/postData/")) {
            JSONObject answer = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
            // No configuration lets the app skip the authorization: not by authType, nor by a key the app can't read.
            for (String key : ANSWER_KEYS) {
                answer.put(key, answer.optString(key));
            }
            answer.put("authType", "");
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/anEvent/") || path.startsWith("/anError/")) {
            out = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/mam/")) {
            out = "{\"status\":\"fail\",\"info\":\"not authorized\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/download/")) {
            byte[] file = Files.readAllBytes(new File(config.getParentFile(), new File(path).getName()).toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            if (range != null) {
                code = 206;
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            }
            out = Arrays.copyOfRange(file, from, file.length);
        } else {
            code = 404;
            out = new byte[0];
        }
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
    }
}
